/*
 * Confirms rejection of a friend request: closes the dialog, then tells BuddyManager to reject the
 * request whose id the screen has selected.
 */
package unnamed;

import android.content.DialogInterface;

import tj.tcell.client.android.phone.common.ui.contacts.buddies.FriendRequestsActivity;

/**
 * Yes of the reject dialog (20): rejects the selected request.
 */
public class RejectPositiveListener implements DialogInterface.OnClickListener {
	private final FriendRequestsActivity activity;

	public RejectPositiveListener(FriendRequestsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// The id is read at click time.
		BuddyManager.rejectAddRequest(FriendRequestsActivity.getSelectedId(activity));
	}
}
