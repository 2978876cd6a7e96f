/*
 * Dialog-button form of OpenUrlClickListener: shows the stored URL in a matching app and then
 * removes the Client's dialog 19.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import tj.tcell.client.android.phone.common.ui.call.Client;

public class OpenUrlDialogListener implements DialogInterface.OnClickListener {
	final Client client;
	final String url;

	public OpenUrlDialogListener(Client client, String url) {
		this.client = client;
		this.url = url;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        webIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // If no app resolves the URI, the click does nothing and dialog 19 remains shown.
        if (webIntent.resolveActivity(client.getPackageManager()) != null) {
        	client.startActivity(webIntent);
        	client.removeDialog(19);
        }
	}
}
