/*
 * Negative-button handler for dialog 5 that does nothing; the alert closes itself when the button
 * is pressed.
 */
package unnamed;

import android.content.DialogInterface;

class NoOpClickListener2 implements DialogInterface.OnClickListener {
	final RecentCallsDialogFragment owner;

	NoOpClickListener2(final RecentCallsDialogFragment owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onClick(final DialogInterface dialog,
			final int which) {}
}
