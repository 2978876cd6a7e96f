/*
 * Broadcast receiver that resets the call-forwarding screen on any broadcast it gets.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tj.tcell.client.android.phone.common.ui.userprofile.CfwActivity;

public class CfwKillReceiver extends BroadcastReceiver
{

    public CfwKillReceiver(CfwActivity cfwactivity)
    {
        activity = cfwactivity;
    }

    public void onReceive(Context context, Intent intent)
    {
        CfwActivity cfwactivity = activity;
        // Clearing the pending check, removing dialog 0 and refreshing the items all happen before
        // the action is looked at, so every action received takes this path.
        CfwActivity.setPendingCheck(cfwactivity, false);
        activity.removeDialog(0);
        CfwActivity.refreshItems(activity);
        if(intent.getAction().equals("tj.tcell.android.KILL_THE_APP_ACTION"))
        {
        }
    }

    final CfwActivity activity;
}
