/*
 * Yes button of the themed reject dialog (id 20) on the friend requests screen: it dismisses the
 * dialog, then asks BuddyManager to reject the selected add request.
 */
package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.contacts.buddies.FriendRequestsActivity;

/**
 * Yes of the themed reject dialog (20): rejects the selected request.
 */
public class ThemedRejectPositiveListener implements View.OnClickListener {
	private final FriendRequestsActivity activity;
	private final android.app.Dialog dialog;

	public ThemedRejectPositiveListener(FriendRequestsActivity activity, android.app.Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		dialog.dismiss();
		// The selected id is looked up from the activity when the button is tapped, not stored
		// when the listener is built.
		BuddyManager.rejectAddRequest(FriendRequestsActivity.getSelectedId(activity));
	}
}
