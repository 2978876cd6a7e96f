/*
 * Click listener for a button inside a dialog: it resets the recent-calls activity's pending flags
 * through RecentCallsListActivity.resetPendingFlags, then dismisses the dialog it was given.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import tj.tcell.client.android.phone.common.ui.call.history.RecentCallsListActivity;

class ClearCallsAndDismissListener implements View.OnClickListener {

    final RecentCallsDialogFragment host;

    final Dialog dialog;

    ClearCallsAndDismissListener(
            RecentCallsDialogFragment host, Dialog dialog) {
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        RecentCallsListActivity.resetPendingFlags(host.listActivity);
        dialog.dismiss();
    }
}
