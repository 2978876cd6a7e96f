/*
 * Cancel button of the code 4 dialog in IMSessionsDialogFragment: it only dismisses the dialog, so
 * no spinner, timeout or leave service is started.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

class DismissSessionDialogListener implements View.OnClickListener {
    final IMSessionsDialogFragment parent;
    final Dialog dialog;

    DismissSessionDialogListener(IMSessionsDialogFragment parent, Dialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
