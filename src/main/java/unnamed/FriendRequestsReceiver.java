/*
 * Keeps the friend requests screen in step with broadcasts. A registration-state change closes the
 * screen when there is no connection or the client is not registered. Every other action makes the
 * screen's handler rebuild the list on the main thread.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tj.tcell.client.android.phone.common.ui.contacts.buddies.FriendRequestsActivity;

/**
 * Request and buddy changes rebuild the list; a lost registration closes the screen.
 */
public class FriendRequestsReceiver extends BroadcastReceiver {
	private final FriendRequestsActivity activity;

	public FriendRequestsReceiver(FriendRequestsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (RegistrationManager.interactionStateChangeAction.equals(intent.getAction())) {
			if (NetworkStateManager.connState == ConnectionState.NO_CONNCTN
					|| !RegistrationManager.registrationState.equals(RegistrationState.REGISTERED)) {
				activity.finish();
			}
			// Returning here keeps a state change from also refreshing the list, even while
			// registered.
			return;
		}
		// The message is posted rather than handled here, so populateListView runs on the
		// handler's looper.
		FriendRequestsActivity.getUiHandler(activity).sendEmptyMessage(0);
	}
}
