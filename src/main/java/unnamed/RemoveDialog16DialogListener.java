/*
 * Dialog button handler that removes managed dialog 16, discarding its cached instance so the next
 * showDialog(16) recreates it.
 */
package unnamed;

import android.content.DialogInterface;

import tj.tcell.client.android.phone.common.ui.call.Client;

public class RemoveDialog16DialogListener implements DialogInterface.OnClickListener {
    final Client client;

    public RemoveDialog16DialogListener(Client client) {
        this.client = client;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.client.removeDialog(16);
    }
}
