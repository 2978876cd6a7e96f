/*
 * Click listener that clears CallManager.heldCall and then removes dialog 6 from the recent-calls
 * activity.
 */
package unnamed;

import android.view.View;

class ResetDialogListener implements View.OnClickListener {

    final RecentCallsDialogFragment host;

    ResetDialogListener(RecentCallsDialogFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        CallManager.heldCall = null;
        host.listActivity.removeDialog(6);
    }
}
