/*
 * Dialog-button handler for the call-forwarding screen that, like the confirm listener, closes the
 * activity after a query action and otherwise refreshes the items.
 */
package unnamed;

import android.content.DialogInterface;

import tj.tcell.client.android.phone.common.ui.userprofile.CfwActivity;

public class CfwDialogClickListener
    implements android.content.DialogInterface.OnClickListener
{

    public CfwDialogClickListener(CfwActivity cfwactivity)
    {
        activity = cfwactivity;
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
        // The branch depends only on the shared CallManager.callListener value, not on which
        // button was pressed.
        if(CallManager.callListener == CallForwardAction.QUERY_ALWAYS || CallManager.callListener == CallForwardAction.QUERY_REGISTERED)
            activity.finish();
        else
            CfwActivity.refreshItems(activity);
    }

    final CfwActivity activity;
}
