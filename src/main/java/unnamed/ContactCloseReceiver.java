/*
 * Finishes the given contact activity when a broadcast arrives with either of two close actions;
 * other actions are ignored.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tj.tcell.client.android.phone.common.ui.contacts.ViewContactActivity;

public class ContactCloseReceiver extends BroadcastReceiver {

    final ViewContactActivity activity;

    public ContactCloseReceiver(ViewContactActivity activity) {
        super();
        this.activity = activity;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // Both actions lead to the same finish() call; the branches differ only in which action
        // string matched.
        if (intent.getAction().equals("tj.tcell.kill_spawned_by_incall")) {
            activity.finish();
        }
        else if (intent.getAction().equals("tj.tcell.android.KILL_THE_APP_ACTION"))
        {
            activity.finish();
        }

    }
}
