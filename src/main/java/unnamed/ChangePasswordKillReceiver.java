/*
 * Broadcast receiver that closes the change-password screen when the kill-app action arrives.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tj.tcell.client.android.phone.common.ui.userprofile.ChangePasswordActivity;

public class ChangePasswordKillReceiver extends BroadcastReceiver
{

    public ChangePasswordKillReceiver(ChangePasswordActivity changepasswordactivity)
    {
        activity = changepasswordactivity;
    }

    public void onReceive(Context context, Intent intent)
    {
        // Any other action is ignored.
        if(intent.getAction().equals("tj.tcell.android.KILL_THE_APP_ACTION"))
            activity.finish();
    }

    final ChangePasswordActivity activity;
}
