/*
 * View click handler that dismisses the given dialog and then rebuilds managed dialog 21 by
 * removing and re-showing it.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import tj.tcell.client.android.phone.common.ui.call.Client;

public class RestartDialog21ViewListener implements View.OnClickListener {
    final Client client;
    final Dialog ignoredMessageDialog;

    public RestartDialog21ViewListener(Client client, Dialog dialog) {
        this.client = client;
        this.ignoredMessageDialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The given dialog is dismissed first, even when the activity is finishing and the rebuild
        // below is skipped.
        this.ignoredMessageDialog.dismiss();
        if (!this.client.isFinishing()) {
            this.client.removeDialog(21);
            this.client.showDialog(21);
        }
    }
}
