/*
 * Finishes the pending friend request screen on any broadcast it receives while there is no
 * connection or the client is not registered; otherwise it does nothing.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tj.tcell.client.android.phone.common.ui.contacts.buddies.ViewFriendRequestPendingBuddyActivity;

/**
 * Closes the pending-buddy screen once the client is no longer logged in and registered.
 */
public class StatusReceiver extends BroadcastReceiver {
	private final ViewFriendRequestPendingBuddyActivity activity;

	public StatusReceiver(ViewFriendRequestPendingBuddyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Either condition alone closes the screen; registrationState must not be null, since
		// equals is called on it.
		if (NetworkStateManager.connState == ConnectionState.NO_CONNCTN
				|| !RegistrationManager.registrationState.equals(RegistrationState.REGISTERED)) {
			activity.finish();
		}
	}
}
