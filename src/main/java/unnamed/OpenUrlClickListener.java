/*
 * On a view click, opens the stored URL in whatever app handles ACTION_VIEW for it, then removes
 * the Client's dialog 19.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import tj.tcell.client.android.phone.common.ui.call.Client;

public class OpenUrlClickListener implements View.OnClickListener {
	final Client client;
	final String url;

	public OpenUrlClickListener(Client client, String url) {
		this.client = client;
		this.url = url;
	}

	@Override
	public void onClick(View view) {
        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        webIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        
        // resolveActivity returns null when no app can open the URI; nothing starts then, and
        // dialog 19 stays.
        if (webIntent.resolveActivity(client.getPackageManager()) != null) {
        	client.startActivity(webIntent);
        	client.removeDialog(19);
        }

	}
}
