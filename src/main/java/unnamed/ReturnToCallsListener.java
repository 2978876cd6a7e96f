/*
 * Click listener that shows dialog fragment 4 when the recent-calls activity is not finishing,
 * then dismisses its own dialog; the dismissal happens whether or not the new dialog was shown.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import tj.tcell.client.android.phone.common.ui.call.history.RecentCallsListActivity;

class ReturnToCallsListener implements View.OnClickListener {

    final RecentCallsDialogFragment host;
    final Dialog dialog;

    ReturnToCallsListener(RecentCallsDialogFragment host, Dialog dialog) {
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (!host.listActivity.isFinishing())
            RecentCallsListActivity.showDialogFragment(host.listActivity, 4);

        dialog.dismiss();
    }

}
