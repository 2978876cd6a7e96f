/*
 * View click handler that dismisses the dialog given at construction and then finishes the Client
 * activity.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import tj.tcell.client.android.phone.common.ui.call.Client;

public class DismissAndFinishButtonListener implements View.OnClickListener {
    final Client client;
    final Dialog authDialog;

    public DismissAndFinishButtonListener(Client client, Dialog dialog) {
        this.client = client;
        this.authDialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before finish so it is not left attached to the closing
        // activity.
        this.authDialog.dismiss();
        this.client.finish();
    }
}
