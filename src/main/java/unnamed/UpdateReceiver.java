package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tj.tcell.client.android.phone.common.ui.contacts.phonecontacts.ViewPhoneContactActivity;

/**
 * Keeps the phone contact screen current: registration and call changes refresh the call
 * buttons, contact, presence and count changes redraw the details and numbers, and the kill
 * broadcast closes the screen.
 */
public class UpdateReceiver extends BroadcastReceiver {
	private final ViewPhoneContactActivity activity;

	public UpdateReceiver(ViewPhoneContactActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		ViewPhoneContactActivity.writeLog("onReceive", "action: " + action);
		if ("tj.tcell.android.KILL_THE_APP_ACTION".equals(action)) {
			activity.finish();
			return;
		}
		if (RegistrationManager.interactionStateChangeAction.equals(action)
				|| RegistrationManager.regStateAction.equals(action)
				|| CallManager.callStateAction.equals(action)
				|| CallManager.callEndedAction.equals(action)
				|| CallManager.callUpdateAction.equals(action)) {
			ViewPhoneContactActivity.refreshButtonStates(activity);
			return;
		}
		if (ContactManager2.contactsById.get(ViewPhoneContactActivity.getContactId(activity)) == null) {
			return;
		}
		if (BuddyManager.contactChangedAction.equals(action)
				|| BuddyManager.presenceChangedAction.equals(action)) {
			ViewPhoneContactActivity.refreshDetails(activity);
			ViewPhoneContactActivity.refreshPhoto(activity);
		}
		ViewPhoneContactActivity.refreshContactList(activity);
	}
}
