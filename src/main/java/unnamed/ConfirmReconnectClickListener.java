package unnamed;

import android.app.Dialog;
import android.view.View;

/**
 * OK of the custom reconnect dialog (case 1): closes it and starts registration again.
 */
class ConfirmReconnectClickListener implements View.OnClickListener {
    final DialogHost owner;
    final Dialog dialog;

    ConfirmReconnectClickListener(DialogHost dialogHost, Dialog dialog) {
        owner = dialogHost;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        RegistrationManager.registerInBackground(false);
    }
}
