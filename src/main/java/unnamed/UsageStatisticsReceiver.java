/*
 * Receives broadcasts for the usage statistics screen. A fixed kill action finishes the activity,
 * and an interaction-state change reloads the list only when RegistrationManager reports
 * REGISTERED_FULL. Other phases and actions are ignored.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tj.tcell.client.android.phone.common.ui.userprofile.UsageStatisticsActivity;

public class UsageStatisticsReceiver extends BroadcastReceiver {
	final UsageStatisticsActivity activity;
	
    public UsageStatisticsReceiver(UsageStatisticsActivity activity) {
		super();
		this.activity = activity;
	}

	public void onReceive(Context context, Intent intent) {
        // equals is called on the action with no null check, so every intent delivered here must
        // carry an action.
        String action = intent.getAction();
        if(action.equals("tj.tcell.android.KILL_THE_APP_ACTION")) {
            activity.finish();
        }
        else if (action.equals(RegistrationManager.interactionStateChangeAction)) {
            if (RegistrationManager.getRegistrationStatus() == RegistrationPhase.REGISTERED_FULL) {
                UsageStatisticsActivity.refreshList(activity);
            }
        }
    }
}
