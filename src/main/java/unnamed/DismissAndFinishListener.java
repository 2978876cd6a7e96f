/*
 * Click listener that dismisses its dialog, calls RegistrationManager.signOut, and then finishes
 * the recent-calls activity; the dialog is dismissed before the activity is finished.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

class DismissAndFinishListener implements View.OnClickListener {

    final RecentCallsDialogFragment host;

    final Dialog dialog;

    DismissAndFinishListener(RecentCallsDialogFragment host, Dialog dialog) {
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        RegistrationManager.signOut();
        host.listActivity.finish();
    }
}
