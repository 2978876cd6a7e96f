/*
 * OK button for the custom form of dialog 5. It dismisses the dialog, deletes the group records at
 * the activity's selected position and restarts the history query. ConfirmClearClickListener
 * performs the same delete and re-query for the standard alert form of that dialog.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import tj.tcell.client.android.phone.common.ui.call.history.RecentCallsListActivity;

/**
 * onClick listener
 */
class ClearHistoryClickListener implements View.OnClickListener {
	/**
	 * Fragment
	 */
	final RecentCallsDialogFragment owner;

	/**
	 * Dialog
	 */
	final Dialog dialog;

	/**
	 * Creates a new listener instance
	 * 
	 * @param owner
	 */
	ClearHistoryClickListener(final RecentCallsDialogFragment owner, final Dialog dialog) {
		super();
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public void onClick(final View view) {
		dialog.dismiss();

		CallHistoryManager.deleteGroupRecords(RecentCallsListActivity.getSelectedPosition(owner.listActivity));

		RecentCallsListActivity.startQueryFrom(owner.listActivity, new boolean[0]);
	}
}
