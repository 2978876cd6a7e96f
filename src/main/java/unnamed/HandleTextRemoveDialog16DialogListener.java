/*
 * Dialog button handler that adds the stored URI as a buddy through BuddyManager, then removes
 * managed dialog 16 so a later showDialog(16) builds it afresh.
 */
package unnamed;

import android.content.DialogInterface;

import tj.tcell.client.android.phone.common.ui.call.Client;

public class HandleTextRemoveDialog16DialogListener implements DialogInterface.OnClickListener {
    final Client client;
    final String uri;

    public HandleTextRemoveDialog16DialogListener(Client client, String uri) {
        this.client = client;
        this.uri = uri;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BuddyManager.addBuddy(this.uri);
        this.client.removeDialog(16);
    }
}
