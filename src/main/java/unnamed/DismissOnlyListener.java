/*
 * Click listener that only dismisses the dialog passed to its constructor; the host field is
 * stored but onClick does not use it.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

class DismissOnlyListener implements View.OnClickListener {

    final RecentCallsDialogFragment host;
    final Dialog dialog;

    DismissOnlyListener(RecentCallsDialogFragment host, Dialog dialog) {
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
