/*
 * Dialog button handler that removes and then re-shows managed dialog 21, so it is rebuilt from
 * scratch rather than reused.
 */
package unnamed;

import android.content.DialogInterface;

import tj.tcell.client.android.phone.common.ui.call.Client;

public class RestartDialog21DialogListener implements DialogInterface.OnClickListener {
    final Client client;

    public RestartDialog21DialogListener(Client client) {
        this.client = client;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Both steps are skipped while the activity is finishing.
        if (!this.client.isFinishing()) {
            this.client.removeDialog(21);
            this.client.showDialog(21);
        }
    }
}
