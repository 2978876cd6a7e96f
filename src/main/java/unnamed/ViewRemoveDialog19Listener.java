/*
 * View click listener that asks the given Client to remove its managed dialog with id 19.
 */
package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.call.Client;

public class ViewRemoveDialog19Listener implements View.OnClickListener {
	final Client client;

	public ViewRemoveDialog19Listener(Client client) {
		this.client = client;
	}

	@Override
	public void onClick(View view) {
		client.removeDialog(19);
	}
}
