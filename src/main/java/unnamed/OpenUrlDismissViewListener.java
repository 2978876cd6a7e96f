/*
 * View click handler that opens the stored URL in a VIEW activity and, only after that activity
 * resolves, clears CallManager's held call and dismisses the given dialog.
 */
package unnamed;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import tj.tcell.client.android.phone.common.ui.call.Client;

public class OpenUrlDismissViewListener implements View.OnClickListener {
    final Client client;
    final Dialog authDialog;
    final String imageUrl;

    public OpenUrlDismissViewListener(Client client, String url, Dialog dialog) {
        this.client = client;
        this.imageUrl = url;
        this.authDialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(this.imageUrl));
        // FLAG_ACTIVITY_CLEAR_TOP
        intent.addFlags(67108864);
        // With no app able to handle the URL, nothing runs: the held call stays set and the dialog
        // stays open, and startActivity is never called, which would otherwise throw
        // ActivityNotFoundException.
        if (intent.resolveActivity(this.client.getPackageManager()) != null) {
            this.client.startActivity(intent);
            CallManager.heldCall = null;
            this.authDialog.dismiss();
        }
    }
}
