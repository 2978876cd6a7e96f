/*
 * View click handler that dismisses the given dialog, sets AppConfig's shared serverAuthIgnored
 * flag, then rebuilds managed dialog 9 by removing and re-showing it.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import tj.tcell.client.android.phone.common.ui.call.Client;

public class ShowDialog9ViewListener implements View.OnClickListener {
    final Client client;
    final Dialog authDialog;

    public ShowDialog9ViewListener(Client client, Dialog dialog) {
        this.client = client;
        this.authDialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.authDialog.dismiss();
        // The flag is set before the finishing check, so it changes even when dialog 9 is not
        // rebuilt.
        AppConfig.serverAuthIgnored = true;
        if (!this.client.isFinishing()) {
            this.client.removeDialog(9);
            this.client.showDialog(9);
        }
    }
}
