/*
 * Handles a view click that closes dialog 4 and then deletes the current conversation's history
 * entry. When the store returns 1, it also removes the manager item, any cached bitmap and the
 * list row.
 */
package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

public class ArchiveConversationListener implements View.OnClickListener {

	final IMActivity activity;

	public ArchiveConversationListener(IMActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View arg0) {
		// Dialog 4 is removed before the delete starts, so it is closed whatever the delete
		// returns.
		activity.removeDialog(4);

		int resultType = ImHistoryStore.deleteHistory("im_"
				+ AccountManager.registeredAccount + "_"
				+ BuddyManager.stripDomain(activity.contactId), activity.lastItemId);

		if (resultType == 1) {
			ImManager.removeIMItem(activity.lastItemId, false, false);
			// The activity may have no cache manager, so the bitmap is evicted only when one
			// exists.
			if (activity.cacheManager != null) {
				activity.cacheManager.removeBitmap(activity.lastItemId);
			}
			activity.messageAdapter.removeItem(activity.selectedMessage);
			// The adapter row is removed first and then notifyDataSetChanged makes the list redraw
			// without it.
			activity.messageAdapter.notifyDataSetChanged();
		}
	}
}
