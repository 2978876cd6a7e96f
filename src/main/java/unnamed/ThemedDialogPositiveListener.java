/*
 * Yes button of the themed accept dialog (id 19) on the friend requests screen: it dismisses the
 * dialog, then adds the selected requester as a buddy.
 */
package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.contacts.buddies.FriendRequestsActivity;

/**
 * Yes of the themed accept dialog (19): accepts the selected request.
 */
public class ThemedDialogPositiveListener implements View.OnClickListener {
	private final FriendRequestsActivity activity;
	private final android.app.Dialog dialog;

	public ThemedDialogPositiveListener(FriendRequestsActivity activity, android.app.Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		dialog.dismiss();
		// The requester id is read from the activity when the button is tapped, not when the
		// listener is built.
		BuddyManager.addBuddy(FriendRequestsActivity.getSelectedId(activity));
	}
}
