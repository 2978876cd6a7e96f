/*
 * Broadcast receiver that keeps the contact list screen in step with contact and buddy events by
 * checking the intent action against each known action in turn. Contact deletions and buddy
 * additions set the rebuild flag before refreshing. Status, profile and list-download events
 * redraw through the existing adapter, or refresh the screen when no adapter exists yet. Both
 * download outcomes also start a ClearCacheTask.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.RejectedExecutionException;

import tj.tcell.client.android.phone.common.ui.contacts.ContactListActivity;

public class ContactListReceiver extends BroadcastReceiver {

	final ContactListActivity activity;

	public ContactListReceiver(ContactListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String intentAction = intent.getAction();
		ContactListActivity.log("onReceive", "intentAction: " + intentAction);
		
		if (intentAction.equals(ContactManager2.ACTION_CONTACT_DELETED)) {
			// The rebuild flag is set before refreshContent, so the following call already sees
			// it.
			ContactListActivity.setNeedsRebuild(activity, true);
			activity.refreshContent();
		} else if (intentAction.equals(BuddyManager.BUDDY_ADDED_ACTION)) {
			ContactListActivity.setNeedsRebuild(activity, true);
			activity.refreshContent();
		} else if (intentAction.equals("tj.tcell.kill_spawned_by_incall")) {			
			activity.finish();
		} else if (intentAction
				.equals(BuddyManager.USER_STATUS_CHANGED_ACTION)) {
			
			// With no adapter yet there is nothing to redraw, so the whole screen content is
			// refreshed instead.
			if (ContactListActivity.getContactAdapter(activity) == null) {
				activity.refreshContent();
			} else {
				ContactListActivity.getContactAdapter(activity).notifyDataSetChanged();
			}
		} else if (intentAction
				.equals(BuddyManager.BUDDY_PROFILE_UPDATED_ACTION)) {
			
			if (ContactListActivity.getContactAdapter(activity) == null) {
				activity.refreshContent();
			} else {
				ContactListActivity.getContactAdapter(activity).notifyDataSetChanged();
			}
		} else if (intentAction
				.equals(ContactManager2.ACTION_CONTACT_LIST_DOWNLOADED)) {
			
			if (ContactListActivity.getContactAdapter(activity) == null) {
				activity.refreshContent();
			} else {
				ContactListActivity.getContactAdapter(activity).notifyDataSetChanged();
			}
			
			try {
				new ClearCacheTask(activity).execute();
			} catch (RejectedExecutionException e) {
				e.printStackTrace();
			}

		} else if (intentAction
				.equals(ContactManager2.ACTION_CONTACT_LIST_DOWNLOAD_FAILED)) {
			
			activity.refreshContent();

			try {
				new ClearCacheTask(activity).execute();
			} catch (RejectedExecutionException e) {
				e.printStackTrace();
			}

		}
	}
}
