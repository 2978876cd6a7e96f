/*
 * Dialog button listener that asks the given Client to remove its managed dialog with id 14,
 * ignoring which button was pressed.
 */
package unnamed;

import android.content.DialogInterface;

import tj.tcell.client.android.phone.common.ui.call.Client;

public class RemoveDialog14ClickListener implements DialogInterface.OnClickListener {
	final Client client;

	public RemoveDialog14ClickListener(Client client) {
		this.client = client;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		client.removeDialog(14);
	}
}
