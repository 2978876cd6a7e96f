/*
 * Dialog button handler that opens the stored link in a VIEW activity. Only when an activity
 * resolves does it also clear CallManager's held call and remove managed dialog 24, skipping the
 * removal while finishing.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import tj.tcell.client.android.phone.common.ui.call.Client;

public class OpenUrlDialogListener2 implements DialogInterface.OnClickListener {
    final Client client;
    final String link;

    public OpenUrlDialogListener2(Client client, String url) {
        this.client = client;
        this.link = url;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(this.link));
        // FLAG_ACTIVITY_CLEAR_TOP
        intent.addFlags(67108864);
        // resolveActivity returns null when no installed app handles the intent; the click then
        // does nothing, because startActivity would otherwise throw ActivityNotFoundException.
        if (intent.resolveActivity(this.client.getPackageManager()) != null) {
            this.client.startActivity(intent);
            CallManager.heldCall = null;
            if (!this.client.isFinishing()) {
                this.client.removeDialog(24);
            }
        }
    }
}
