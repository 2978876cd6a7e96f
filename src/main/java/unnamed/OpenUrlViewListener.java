/*
 * View click handler that opens the stored link in a VIEW activity and removes managed dialog 11
 * afterwards.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import tj.tcell.client.android.phone.common.ui.call.Client;

public class OpenUrlViewListener implements View.OnClickListener {
    final Client client;
    final String link;

    public OpenUrlViewListener(Client client, String url) {
        this.client = client;
        this.link = url;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(this.link));
        // FLAG_ACTIVITY_CLEAR_TOP
        intent.addFlags(67108864);
        // Without a resolving activity the click does nothing, leaving dialog 11 in place.
        if (intent.resolveActivity(this.client.getPackageManager()) != null) {
            this.client.startActivity(intent);
            this.client.removeDialog(11);
        }
    }
}
