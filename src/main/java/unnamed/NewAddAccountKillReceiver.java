/*
 * Finishes the one NewAddAccountActivity it was built with when a broadcast carrying the app's
 * kill action arrives. Broadcasts with any other action are ignored.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tj.tcell.client.android.phone.common.ui.accounts.NewAddAccountActivity;

public class NewAddAccountKillReceiver extends BroadcastReceiver{

    final NewAddAccountActivity activity;

    public NewAddAccountKillReceiver(final NewAddAccountActivity activity){
        this.activity = activity;
    }


    @Override
    public void onReceive(final Context context, final Intent intent) {

        // The action must match exactly, case included, for the activity to be finished.
        if(intent.getAction().equals("tj.tcell.android.KILL_THE_APP_ACTION"))
        {
            activity.finish();
        }

    }
}
