/*
 * Dialog button listener that asks the given Client to remove its managed dialog with id 19,
 * whichever button was pressed.
 */
package unnamed;

import android.content.DialogInterface;

import tj.tcell.client.android.phone.common.ui.call.Client;

public class DialogRemoveDialog19Listener implements DialogInterface.OnClickListener {
	final Client client;

	public DialogRemoveDialog19Listener(Client client) {
		this.client = client;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		client.removeDialog(19);
	}
}
