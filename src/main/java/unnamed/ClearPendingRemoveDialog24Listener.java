/*
 * Dialog button handler that clears CallManager's static held call and removes managed dialog 24,
 * skipping only the removal while the activity is finishing.
 */
package unnamed;

import android.content.DialogInterface;

import tj.tcell.client.android.phone.common.ui.call.Client;

public class ClearPendingRemoveDialog24Listener implements DialogInterface.OnClickListener {
    final Client client;

    public ClearPendingRemoveDialog24Listener(Client client) {
        this.client = client;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // The held call is cleared even when the activity is finishing.
        CallManager.heldCall = null;
        if (!this.client.isFinishing()) {
            this.client.removeDialog(24);
        }
    }
}
