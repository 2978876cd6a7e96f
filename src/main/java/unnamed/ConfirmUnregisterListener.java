package unnamed;

import android.app.Dialog;
import android.view.View;

/**
 * OK of the custom sign-out confirmations (cases 18 and 20): closes the dialog and shows the
 * unregister progress (case 19), which signs out.
 */
class ConfirmUnregisterListener implements View.OnClickListener {
    final DialogHost owner;
    final Dialog dialog;

    ConfirmUnregisterListener(DialogHost dialogHost, Dialog dialog) {
        owner = dialogHost;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        owner.activity.showPickerDialog(19);
    }
}
