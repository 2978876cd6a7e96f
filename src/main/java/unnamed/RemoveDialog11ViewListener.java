/*
 * View click handler that removes managed dialog 11, so a later showDialog(11) builds it afresh.
 */
package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.call.Client;

public class RemoveDialog11ViewListener implements View.OnClickListener {
    final Client client;

    public RemoveDialog11ViewListener(Client client) {
        this.client = client;
    }

    @Override
    public void onClick(View v) {
        this.client.removeDialog(11);
    }
}
