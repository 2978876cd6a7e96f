/*
 * View click handler that dismisses the given dialog, opens the market page through Client and
 * then finishes the activity; dismissing first keeps the dialog from outliving the activity's
 * window.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import tj.tcell.client.android.phone.common.ui.call.Client;

public class DismissAndExitClickListener implements View.OnClickListener {
    final Client client;
    final Dialog latestVersionDialog;

    public DismissAndExitClickListener(Client client,
            Dialog dialog) {
        this.client = client;
        this.latestVersionDialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.latestVersionDialog.dismiss();
        Client.openMarketPage(this.client);
        this.client.finish();
    }
}
