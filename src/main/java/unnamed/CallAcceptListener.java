/*
 * Button handler that removes dialog 11 of the pending friend request screen, so the next
 * showDialog(11) builds that dialog anew.
 */
package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.contacts.buddies.ViewFriendRequestPendingBuddyActivity;

/**
 * OK of the call notice with a number (dialog 11).
 */
public class CallAcceptListener implements View.OnClickListener {
	private final ViewFriendRequestPendingBuddyActivity activity;

	public CallAcceptListener(ViewFriendRequestPendingBuddyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.removeDialog(11);
	}
}
