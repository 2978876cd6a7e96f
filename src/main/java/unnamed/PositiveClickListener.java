/*
 * Confirms a friend request: closes the dialog, then has BuddyManager add the id the screen has
 * selected as a buddy.
 */
package unnamed;

import android.content.DialogInterface;

import tj.tcell.client.android.phone.common.ui.contacts.buddies.FriendRequestsActivity;

/**
 * Yes of the accept dialog (19): accepts the selected request.
 */
public class PositiveClickListener implements DialogInterface.OnClickListener {
	private final FriendRequestsActivity activity;

	public PositiveClickListener(FriendRequestsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// The id is read when the button is pressed, after the dialog closes.
		BuddyManager.addBuddy(FriendRequestsActivity.getSelectedId(activity));
	}
}
