/*
 * Handles a dialog button click by deleting the stored history entry for the current conversation.
 * Only when the store returns result 1 is the item also dropped from the message manager and from
 * the on-screen list.
 */
package unnamed;

import android.content.DialogInterface;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

public class ArchiveConversationDialogListener implements DialogInterface.OnClickListener {

	final IMActivity activity;

	public ArchiveConversationDialogListener(IMActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		// The history key is "im_" + registered account + "_" + the contact id with its domain
		// stripped, and lastItemId picks the entry to delete.
		int resultType = ImHistoryStore.deleteHistory("im_"
				+ AccountManager.registeredAccount + "_"
				+ BuddyManager.stripDomain(activity.contactId), activity.lastItemId);

		if (resultType == 1) {
			ImManager.removeIMItem(activity.lastItemId, false, false);
			activity.messageAdapter.removeItem(activity.selectedMessage);
			activity.messageAdapter.notifyDataSetChanged();
		}
	}
}
