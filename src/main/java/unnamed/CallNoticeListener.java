/*
 * Closes the custom-layout notice as a View click listener. It removes dialog 12 rather than
 * hiding it, so showing it again rebuilds it.
 */
package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.contacts.buddies.ViewFriendRequestPendingBuddyActivity;

/**
 * OK of the plain call notice (dialog 12).
 */
public class CallNoticeListener implements View.OnClickListener {
	private final ViewFriendRequestPendingBuddyActivity activity;

	public CallNoticeListener(ViewFriendRequestPendingBuddyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.removeDialog(12);
	}
}
