/*
 * Confirm-button handler for a call-forwarding dialog that dismisses the dialog and then leaves or
 * refreshes the screen.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import tj.tcell.client.android.phone.common.ui.userprofile.CfwActivity;

public class CfwConfirmListener
    implements android.view.View.OnClickListener
{
    public CfwConfirmListener(CfwActivity cfwactivity, Dialog shownDialog)
    {
        activity = cfwactivity;
        dialog = shownDialog;
    }

    public void onClick(View view)
    {
        dialog.dismiss();
        // After a query action the activity is closed, and after any other action the items are
        // rebuilt through CfwActivity.refreshItems.
        if(CallManager.callListener == CallForwardAction.QUERY_ALWAYS || CallManager.callListener == CallForwardAction.QUERY_REGISTERED)
            activity.finish();
        else
            CfwActivity.refreshItems(activity);
    }

    final CfwActivity activity;
    final Dialog dialog;
}
