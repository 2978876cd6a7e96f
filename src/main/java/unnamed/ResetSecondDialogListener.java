/*
 * Click listener that clears CallManager.heldCall and removes dialog 7, rather than dialog 6, from
 * the recent-calls activity.
 */
package unnamed;

import android.view.View;

class ResetSecondDialogListener implements View.OnClickListener {

    final RecentCallsDialogFragment host;

    ResetSecondDialogListener(RecentCallsDialogFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        CallManager.heldCall = null;
        host.listActivity.removeDialog(7);
    }

}
