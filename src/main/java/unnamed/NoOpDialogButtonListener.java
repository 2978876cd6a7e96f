/*
 * Dialog button handler whose onClick does nothing; only the Client passed in at construction is
 * kept.
 */
package unnamed;

import android.content.DialogInterface;

import tj.tcell.client.android.phone.common.ui.call.Client;

public class NoOpDialogButtonListener implements DialogInterface.OnClickListener {
    final Client client;

    public NoOpDialogButtonListener(Client client) {
        this.client = client;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
    }
}
