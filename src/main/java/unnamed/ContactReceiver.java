/*
 * Routes the broadcasts registered by ContactFragment2 to its methods. A failed black list update
 * cancels the pending timer, a successful one finishes the lookup, an added buddy refreshes the
 * contact named by the URI extra, a status change redraws the status text, and an interaction
 * state change re-enables or disables the buttons. Other actions are ignored.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ContactReceiver extends BroadcastReceiver {

	final ContactFragment2 fragment;
	
	ContactReceiver(ContactFragment2 caller) {
		super();
		this.fragment = caller;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(BuddyManager.BLACK_LIST_UPDATE_FAILED_ACTION)) {
			fragment.cancelPendingTimer();
		} else if (action.equals(BuddyManager.BLACK_LIST_UPDATED_ACTION)) {
			fragment.finishLookup();
		} else if (action.equals(BuddyManager.BUDDY_ADDED_ACTION)) {
			// Without the URI extra only the log line runs.
			String buddy = intent.getStringExtra("extra_buddy_uri");
			if (buddy != null) {
				fragment.refreshContact(buddy);
			}
			LogFactory.log("Buddy added: " + buddy);
		} else if (action.equals(BuddyManager.BUDDY_STATUS_CHANGED_ACTION)) {
			fragment.updateStatusText();
		} else if (action.equals(RegistrationManager.interactionStateChangeAction)) {
			fragment.setRegistrationButtonsEnabled(RegistrationManager.getRegistrationStatus());
		}
	}


}
