/*
 * Button click handler that closes the blacklist dialog it was created with.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import tj.tcell.client.android.phone.common.ui.userprofile.BlackListActivity;

public class BlackListDismissListener implements android.view.View.OnClickListener {

    public BlackListDismissListener(BlackListActivity blacklistactivity, Dialog dialog)
    {
        activity = blacklistactivity;
        dlg = dialog;
    }

    public void onClick(View view)
    {
        // Only the dialog is touched; the activity reference is kept but not used here.
        dlg.dismiss();
    }

    final BlackListActivity activity;
    final Dialog dlg;
}
