/*
 * Dialog button handler that removes managed dialog 11, discarding its cached instance so the next
 * showDialog(11) recreates it.
 */
package unnamed;

import android.content.DialogInterface;

import tj.tcell.client.android.phone.common.ui.call.Client;

public class RemoveDialog11DialogListener implements DialogInterface.OnClickListener {
    final Client client;

    public RemoveDialog11DialogListener(Client client) {
        this.client = client;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        this.client.removeDialog(11);
    }
}
