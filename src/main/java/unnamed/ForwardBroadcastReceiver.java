/*
 * Receives broadcasts for a ForwardIMActivity and tells two actions apart by their string. An
 * interaction-state change records whether registration is now REGISTERED_FULL and refreshes the
 * activity's notifier. The kill-the-app action finishes the activity.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tj.tcell.client.android.phone.common.ui.messaging.im.forwarding.ForwardIMActivity;

public class ForwardBroadcastReceiver extends BroadcastReceiver {

	final ForwardIMActivity activity;
	private boolean registeredFull;

	public ForwardBroadcastReceiver(ForwardIMActivity activity){
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(RegistrationManager.interactionStateChangeAction)) {
			boolean newRegisteredFull = RegistrationManager.getRegistrationStatus() == RegistrationPhase.REGISTERED_FULL;
			// The notifier is refreshed on every state broadcast, whether or not the
			// full-registration flag actually changed.
			if (newRegisteredFull != registeredFull)
				registeredFull = newRegisteredFull;
			ForwardIMActivity.updateNotifier(activity);
		} else if (action.equals("tj.tcell.android.KILL_THE_APP_ACTION")){
			activity.finish();
		}
	}
}
