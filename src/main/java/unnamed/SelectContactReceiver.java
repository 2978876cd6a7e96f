package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tj.tcell.client.android.phone.common.ui.messaging.im.GroupIMSelectContactActivity;

/**
 * Events for the group member list: a registration change refreshes its state bar, and the kill
 * action closes it.
 */
public class SelectContactReceiver extends BroadcastReceiver {

    final GroupIMSelectContactActivity activity;

    public SelectContactReceiver(GroupIMSelectContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (RegistrationManager.interactionStateChangeAction.equals(action)) {
            GroupIMSelectContactActivity.triggerUpdateNotifier(activity);
        } else if ("tj.tcell.android.KILL_THE_APP_ACTION".equals(action)) {
            activity.finish();
        }
    }

}
