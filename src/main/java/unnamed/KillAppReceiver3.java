/*
 * Closes the about screen when the app-wide kill broadcast arrives; any other action given to this
 * receiver is ignored.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tj.tcell.client.android.phone.common.ui.userprofile.AboutActivity;

public class KillAppReceiver3 extends BroadcastReceiver
{
    final AboutActivity activity;
    
    public KillAppReceiver3(final AboutActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // This is the same action string that BlackListReceiver handles, so one broadcast closes
        // both screens if both receivers are registered.
        if (intent.getAction().equals("tj.tcell.android.KILL_THE_APP_ACTION")) {
            this.activity.finish();
        }
    }
}
