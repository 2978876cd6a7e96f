/*
 * Dialog button listener that resets the host activity's pending flags; unlike
 * ClearCallsAndDismissListener, it does not dismiss any dialog itself.
 */
package unnamed;

import android.content.DialogInterface;

import tj.tcell.client.android.phone.common.ui.call.history.RecentCallsListActivity;

class ClearCallsListener implements DialogInterface.OnClickListener {

    final RecentCallsDialogFragment host;

    ClearCallsListener(RecentCallsDialogFragment host) {
        this.host = host;
    }

    public void onClick(DialogInterface dialog, int which) {
        RecentCallsListActivity.resetPendingFlags(host.listActivity);
    }

}
