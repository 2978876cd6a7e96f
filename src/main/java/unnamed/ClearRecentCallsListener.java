/*
 * Dialog button listener that deletes the call history records for the position selected in the
 * recent-calls activity, then calls startQueryFrom with an empty flag array to query that list
 * again.
 */
package unnamed;

import android.content.DialogInterface;

import tj.tcell.client.android.phone.common.ui.call.history.RecentCallsListActivity;

class ClearRecentCallsListener implements DialogInterface.OnClickListener {

    final RecentCallsDialogFragment host;

    ClearRecentCallsListener(RecentCallsDialogFragment host) {
        this.host = host;
    }

    public void onClick(DialogInterface dialog, int which) {
        CallHistoryManager.deleteAccountRecords(RecentCallsListActivity.getSelectedPosition(host.listActivity));
        RecentCallsListActivity.startQueryFrom(host.listActivity, new boolean[0]);
    }

}
