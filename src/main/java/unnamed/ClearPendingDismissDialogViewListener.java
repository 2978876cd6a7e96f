/*
 * View click handler that clears CallManager's shared held call and then dismisses the dialog
 * given at construction.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import tj.tcell.client.android.phone.common.ui.call.Client;

public class ClearPendingDismissDialogViewListener implements View.OnClickListener {
    final Client client;
    final Dialog updateDialog;

    public ClearPendingDismissDialogViewListener(Client client, Dialog dialog) {
        this.client = client;
        this.updateDialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // heldCall is static, so clearing it here is seen by every other user of CallManager.
        CallManager.heldCall = null;
        this.updateDialog.dismiss();
    }
}
