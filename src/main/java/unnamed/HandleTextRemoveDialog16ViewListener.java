/*
 * View click handler that adds the stored URI as a buddy through BuddyManager and then removes
 * managed dialog 16, discarding its cached instance.
 */
package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.call.Client;

public class HandleTextRemoveDialog16ViewListener implements View.OnClickListener {
    final Client client;
    final String uri;

    public HandleTextRemoveDialog16ViewListener(Client client, String uri) {
        this.client = client;
        this.uri = uri;
    }

    @Override
    public void onClick(View v) {
        BuddyManager.addBuddy(this.uri);
        this.client.removeDialog(16);
    }
}
