package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

import tj.tcell.client.android.phone.common.ui.call.Client;

public class ConsumeKeyListener implements DialogInterface.OnKeyListener {
    final Client client;

    public ConsumeKeyListener(Client client) {
        this.client = client;
    }

    // Consumes every key event so keys do not act on the dialog.
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning true for every key also consumes Back, so Back cannot cancel the dialog.
        switch (keyCode) {
            default:
                return true;
        }
    }
}
