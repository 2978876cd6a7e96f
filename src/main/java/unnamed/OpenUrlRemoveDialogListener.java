/*
 * Dialog button handler that opens the stored link in a VIEW activity and then removes managed
 * dialog 11.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import tj.tcell.client.android.phone.common.ui.call.Client;

public class OpenUrlRemoveDialogListener implements DialogInterface.OnClickListener {
    final Client client;
    final String imageLink;

    public OpenUrlRemoveDialogListener(Client client, String url) {
        this.client = client;
        this.imageLink = url;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(this.imageLink));
        // FLAG_ACTIVITY_CLEAR_TOP
        intent.addFlags(67108864);
        // If no app resolves the intent, neither startActivity nor the removal runs, so the dialog
        // stays and ActivityNotFoundException is never thrown.
        if (intent.resolveActivity(this.client.getPackageManager()) != null) {
            this.client.startActivity(intent);
            this.client.removeDialog(11);
        }
    }
}
