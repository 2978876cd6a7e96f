/*
 * Turns IM and buddy broadcasts into a refresh of ForwardIMFragment, which either reruns the
 * current search or rebuilds the contact list. Every action the fragment registers triggers
 * refresh except the failed profile-and-avatar fetch, which is received and ignored.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ForwardIMReceiver extends BroadcastReceiver {
	final ForwardIMFragment fragment;

	ForwardIMReceiver(ForwardIMFragment f) {
		this.fragment = f;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only the action string is examined; no intent extras are read.
		String action = intent.getAction();

		
		if(action.equals(BuddyManager.BUDDY_STATUS_CHANGED_ACTION)) {
			fragment.refresh();
		} else if(action.equals(ImHistoryStore.imHistoryLoadedAction)) {
			fragment.refresh();
		}
		else if(action.equals(ImManager.imReceivedAction)) {
			fragment.refresh();
		} else if(action.equals(BuddyManager.BUDDY_PROFILE_AND_AVATAR_RECEIVED_ACTION)) {
			fragment.refresh();
		} else if(action.equals(BuddyManager.BUDDY_GET_PROFILE_AND_AVATAR_FAILED_ACTION)) {
		} else if(action.equals(BuddyManager.BUDDY_LIST_DOWNLOADED_ACTION)) {
			fragment.refresh();
		} else if(action.equals(ImActionNames.buddyAvatarsDownloadedAction)) {
			fragment.refresh();
		} else if(action.equals(ImActionNames.buddyAvatarUpdatedAction)) {
			fragment.refresh();
		} else if(action.equals(BuddyManager.BUDDY_PROFILE_UPDATED_ACTION)) {
			fragment.refresh();
		}

	}

}
