/*
 * Dialog button handler that opens the market page through Client and then finishes the activity,
 * whichever button was pressed.
 */
package unnamed;

import android.content.DialogInterface;

import tj.tcell.client.android.phone.common.ui.call.Client;

public class CleanupAndFinishDialogListener implements DialogInterface.OnClickListener {
    final Client client;

    public CleanupAndFinishDialogListener(Client client) {
        this.client = client;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Client.openMarketPage(this.client);
        // Finishing comes after the market page is opened, so the page is started while the
        // activity still exists.
        this.client.finish();
    }
}
