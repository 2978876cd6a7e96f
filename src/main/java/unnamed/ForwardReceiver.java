/*
 * Reacts to broadcasts for the contacts page by choosing between a redraw and a full rebuild.
 * Status, avatar and profile changes only call notifyDataSetChanged when an adapter exists, and
 * fall back to refreshList before the first build. List downloads, deletions and subscriber
 * downloads set needsReload so refreshList makes a new adapter from fresh data.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ForwardReceiver extends BroadcastReceiver
{
	final ForwardContactsFragment fragment;
	
	ForwardReceiver(final ForwardContactsFragment fragment)
	{
		super();
		
		this.fragment = fragment;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		// Refresh a specific list item's status.
		if (action.equals(BuddyManager.BUDDY_STATUS_CHANGED_ACTION))
		{
			// No adapter yet means nothing to redraw, so a full build runs instead.
			if (fragment.adapter == null)
			{
				fragment.refreshList();
			}
			else
			{
				fragment.adapter.notifyDataSetChanged();
			}
		}
		// Refresh the full contact list.
		else if (action.equals(BuddyManager.BUDDY_LIST_DOWNLOADED_ACTION))
		{
			// needsReload must be set before refreshList, or buildContactList would reuse the old
			// adapter; while search text is present it stays set until the next full build.
			fragment.needsReload = true;
			fragment.refreshList();
		}
		// Buddy avatars changed; refresh the list items.
		else if (action.equals(ImActionNames.buddyAvatarsDownloadedAction))
		{
			if (fragment.adapter == null)
			{
				fragment.refreshList();
			}
			else
			{
				fragment.adapter.notifyDataSetChanged();
			}
		}
		else if (action.equals(ImActionNames.buddyAvatarUpdatedAction))
		{
			if (fragment.adapter == null)
			{
				fragment.refreshList();
			}
			else
			{
				fragment.adapter.notifyDataSetChanged();
			}
		}
		else if (action.equals(BuddyManager.BUDDY_DELETED_ACTION))
		{
			fragment.needsReload = true;
			fragment.refreshList();
		}
		else if (action.equals(BuddyManager.BUDDY_PROFILE_AND_AVATAR_RECEIVED_ACTION))
		{
			if (fragment.adapter == null)
			{
				fragment.refreshList();
			}
			else
			{
				fragment.adapter.notifyDataSetChanged();
			}
		}
		// The subscriber list was downloaded, reload the contact list.
		else if (action
				.equals(BuddyManager.SUBSCRIBER_LIST_DOWNLOADED_ACTION))
		{
			fragment.needsReload = true;
			fragment.refreshList();
		}
	}
}
