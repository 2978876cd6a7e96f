/*
 * Dialog click handler that finishes the Client activity on any button, ignoring both the dialog
 * and the button index.
 */
package unnamed;

import android.content.DialogInterface;

import tj.tcell.client.android.phone.common.ui.call.Client;

public class FinishOnDialogClickListener implements DialogInterface.OnClickListener {
    final Client client;

    public FinishOnDialogClickListener(Client client) {
        this.client = client;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        this.client.finish();
    }
}
