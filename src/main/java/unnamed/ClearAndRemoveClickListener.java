/*
 * Dialog 7's standard-form button handler: clears the held call in CallManager, then removes
 * dialog 7 from the owning list activity.
 */
package unnamed;

import android.content.DialogInterface;

/**
 * onClick Listener
 */
class ClearAndRemoveClickListener implements DialogInterface.OnClickListener {

	final RecentCallsDialogFragment owner;


	ClearAndRemoveClickListener(final RecentCallsDialogFragment owner) {
		super();

		this.owner = owner;
	}

	@Override
	public void onClick(final DialogInterface dialog,
			final int which) {
		CallManager.heldCall = null;
		owner.listActivity.removeDialog(7);
	}
}
