/*
 * Click handler for a blacklist dialog button that does nothing beyond the dialog's own handling
 * of the press.
 */
package unnamed;

import android.content.DialogInterface;

import tj.tcell.client.android.phone.common.ui.userprofile.BlackListActivity;

public class BlackListCancelListener implements android.content.DialogInterface.OnClickListener
{

    public BlackListCancelListener(BlackListActivity blacklistactivity)
    {
        activity = blacklistactivity;
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
    }

    final BlackListActivity activity;
}
