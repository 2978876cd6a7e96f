/*
 * Cancel button of the code 3 dialog in IMSessionsDialogFragment: a click only dismisses that
 * dialog, while the Leave button beside it goes on to deleteSessionOf.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

class DismissSessionConfirmListener implements View.OnClickListener {
    final IMSessionsDialogFragment parent;
    final Dialog dialog;

    DismissSessionConfirmListener(IMSessionsDialogFragment parent, Dialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
