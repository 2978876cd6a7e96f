/*
 * Positive-button handler for dialog 5 when it is built as a standard alert: deletes the group
 * records for the selected position and restarts the history query. It does not dismiss the dialog
 * itself, because AlertDialog buttons close the dialog on their own.
 */
package unnamed;

import android.content.DialogInterface;

import tj.tcell.client.android.phone.common.ui.call.history.RecentCallsListActivity;

/**
 * onClick listener
 */
class ConfirmClearClickListener implements DialogInterface.OnClickListener {
	/**
	 * Fragment
	 */
	final RecentCallsDialogFragment owner;

	/**
	 * Creates a new listener instance
	 * 
	 * @param owner
	 */
	ConfirmClearClickListener(final RecentCallsDialogFragment owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onClick(final DialogInterface dialog,
			final int which) {
		CallHistoryManager.deleteGroupRecords(RecentCallsListActivity.getSelectedPosition(owner.listActivity));

		RecentCallsListActivity.startQueryFrom(owner.listActivity, new boolean[0]);
	}
}
