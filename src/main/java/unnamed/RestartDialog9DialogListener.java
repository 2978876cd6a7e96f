/*
 * Dialog button handler that sets AppConfig's shared serverAuthIgnored flag and then rebuilds
 * managed dialog 9 by removing and re-showing it.
 */
package unnamed;

import android.content.DialogInterface;

import tj.tcell.client.android.phone.common.ui.call.Client;

public class RestartDialog9DialogListener implements DialogInterface.OnClickListener {
    final Client client;

    public RestartDialog9DialogListener(Client client) {
        this.client = client;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The flag is set even when the activity is finishing and no rebuild follows.
        AppConfig.serverAuthIgnored = true;
        if (!this.client.isFinishing()) {
            this.client.removeDialog(9);
            this.client.showDialog(9);
        }
    }
}
