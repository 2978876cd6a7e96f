package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tj.tcell.client.android.phone.common.ui.contacts.buddies.ViewBuddyActivity;

/**
 * Keeps the buddy screen current: buddy, presence, avatar and call changes reload and redraw it,
 * a failed rename is reported, a removed buddy or a lost registration closes it.
 */
public class BuddyUpdateReceiver extends BroadcastReceiver {
	private final ViewBuddyActivity activity;

	public BuddyUpdateReceiver(ViewBuddyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (RegistrationManager.interactionStateChangeAction.equals(action)) {
			if (NetworkStateManager.connState == ConnectionState.NO_CONNCTN
					|| !RegistrationManager.registrationState.equals(RegistrationState.REGISTERED)) {
				activity.finish();
			}
			return;
		}
		if (BuddyManager.renameFailedAction.equals(action)) {
			ViewBuddyActivity.showSaveFailed(activity);
			return;
		}
		ViewBuddyActivity.reloadBuddy(activity);
		if (BuddyManager.buddyRemovedAction.equals(action) && ViewBuddyActivity.getBuddy(activity) != null
				&& !BuddyManager.buddies.containsKey(ViewBuddyActivity.getBuddy(activity).getUri())) {
			activity.finish();
			return;
		}
		ViewBuddyActivity.refreshViewsOf(activity);
	}
}
