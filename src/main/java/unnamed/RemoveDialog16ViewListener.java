/*
 * View click handler that removes managed dialog 16, so a later showDialog(16) builds it again.
 */
package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.call.Client;

public class RemoveDialog16ViewListener implements View.OnClickListener {
    final Client client;

    public RemoveDialog16ViewListener(Client client) {
        this.client = client;
    }

    @Override
    public void onClick(View v) {
        this.client.removeDialog(16);
    }
}
