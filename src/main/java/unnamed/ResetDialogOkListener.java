/*
 * Dialog button form of the same reset: it clears CallManager.heldCall, then removes dialog 6 from
 * the host's activity.
 */
package unnamed;

import android.content.DialogInterface;

class ResetDialogOkListener implements DialogInterface.OnClickListener {

    final RecentCallsDialogFragment host;

    ResetDialogOkListener(RecentCallsDialogFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CallManager.heldCall = null;
        host.listActivity.removeDialog(6);
    }
}
