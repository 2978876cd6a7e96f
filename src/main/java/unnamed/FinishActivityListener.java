/*
 * Dialog button listener that signs out through RegistrationManager and then finishes the host
 * fragment's recent-calls activity, in that order.
 */
package unnamed;

import android.content.DialogInterface;

class FinishActivityListener implements DialogInterface.OnClickListener {

    final RecentCallsDialogFragment host;

    FinishActivityListener(RecentCallsDialogFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        RegistrationManager.signOut();
        host.listActivity.finish();
    }
}
