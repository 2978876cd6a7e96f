package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tj.tcell.client.android.phone.common.ui.contacts.ContactFilterActivity;

/**
 * The filter screen's receiver: a downloaded buddy list resets the screen; a change of the
 * registration state calls its registered hook once the client is registered.
 */
public class FilterReceiver extends BroadcastReceiver {

	final ContactFilterActivity activity;

	public FilterReceiver(ContactFilterActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		ContactFilterActivity.log("onReceive", action);
		if (BuddyManager.BUDDY_LIST_DOWNLOADED_ACTION.equals(action)) {
			ContactFilterActivity.resetActivity(activity);
		} else if (RegistrationManager.interactionStateChangeAction.equals(action)) {
			if (RegistrationManager.registrationState == RegistrationState.REGISTERED) {
				ContactFilterActivity.callOnRegistered(activity);
			}
		}
	}
}
