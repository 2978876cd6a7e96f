/*
 * Cancels the reject confirmation: the dialog closes and the selected friend request is left
 * untouched.
 */
package unnamed;

import android.content.DialogInterface;

import tj.tcell.client.android.phone.common.ui.contacts.buddies.FriendRequestsActivity;

/**
 * No of the reject dialog (20).
 */
public class RejectNegativeListener implements DialogInterface.OnClickListener {
	private final FriendRequestsActivity activity;

	public RejectNegativeListener(FriendRequestsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only dismisses; BuddyManager is not called, so nothing changes on the request.
		dialog.dismiss();
	}
}
