package unnamed;

import android.app.Dialog;
import android.view.View;

import tj.tcell.client.android.phone.common.ui.call.Client;

/**
 * Closes only the dialog passed in. client is kept but not used by the click.
 */
public class  DismissDialogListener implements View.OnClickListener {
    final Client client;
    final Dialog dialog;

    public DismissDialogListener(Client client, Dialog dialog) {
        this.client = client;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
    	dialog.dismiss();
    }
}
