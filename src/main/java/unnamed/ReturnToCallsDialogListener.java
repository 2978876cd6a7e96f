/*
 * Dialog button listener that shows dialog fragment 4 on the recent-calls activity, but only while
 * that activity is not finishing, so no new dialog is opened during teardown.
 */
package unnamed;

import android.content.DialogInterface;

import tj.tcell.client.android.phone.common.ui.call.history.RecentCallsListActivity;

class ReturnToCallsDialogListener implements DialogInterface.OnClickListener {

    final RecentCallsDialogFragment host;

    ReturnToCallsDialogListener(RecentCallsDialogFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (!host.listActivity.isFinishing())
            RecentCallsListActivity.showDialogFragment(host.listActivity, 4);
    }
}
