/*
 * Dialog button listener with an empty onClick, so pressing the button runs no code of its own.
 */
package unnamed;

import android.content.DialogInterface;

class NoOpScreenClickListener implements
		android.content.DialogInterface.OnClickListener {
	final ContactFragment2 screen;

	NoOpScreenClickListener(ContactFragment2 screen) {
		this.screen = screen;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}
}
