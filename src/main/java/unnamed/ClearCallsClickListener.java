/*
 * Confirm button for the custom form of dialog 1. It dismisses the dialog, deletes the account
 * records for the activity's selected position, then restarts the history query with an empty
 * flags array so the list reloads.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import tj.tcell.client.android.phone.common.ui.call.history.RecentCallsListActivity;

class ClearCallsClickListener implements View.OnClickListener {
	final RecentCallsDialogFragment owner;

	final Dialog dialog;

	ClearCallsClickListener(final RecentCallsDialogFragment owner, final Dialog dialog) {
		super();
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public void onClick(final View view) {
		dialog.dismiss();

		CallHistoryManager.deleteAccountRecords(RecentCallsListActivity.getSelectedPosition(owner.listActivity));
		RecentCallsListActivity.startQueryFrom(owner.listActivity, new boolean[0]);
	}
}
