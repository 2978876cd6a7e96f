/*
 * View click handler that only dismisses the dialog passed in at construction; it changes no
 * shared state and never finishes the activity.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import tj.tcell.client.android.phone.common.ui.call.Client;

public class DismissOnlyViewListener implements View.OnClickListener {
    final Client client;
    final Dialog authDialog;

    public DismissOnlyViewListener(Client client, Dialog dialog) {
        this.client = client;
        this.authDialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.authDialog.dismiss();
    }
}
