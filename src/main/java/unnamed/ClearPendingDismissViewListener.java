/*
 * View click handler that clears CallManager's shared held call and then dismisses the dialog
 * given at construction.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import tj.tcell.client.android.phone.common.ui.call.Client;

public class ClearPendingDismissViewListener implements View.OnClickListener {
    final Client client;
    final Dialog authDialog;

    public ClearPendingDismissViewListener(Client client, Dialog dialog) {
        this.client = client;
        this.authDialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The static held call is cleared before the dismissal and regardless of which view was
        // clicked.
        CallManager.heldCall = null;
        this.authDialog.dismiss();
    }
}
