/*
 * View click handler that dismisses the dialog given at construction and then finishes the Client
 * activity, in that order.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import tj.tcell.client.android.phone.common.ui.call.Client;

public class DismissAndFinishClickListener implements View.OnClickListener {
    final Client client;
    final Dialog callChargesDialog;

    public DismissAndFinishClickListener(Client client, Dialog dialog) {
        this.client = client;
        this.callChargesDialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Dismissing before finish keeps the dialog from outliving the activity window.
        this.callChargesDialog.dismiss();
        this.client.finish();
    }
}
