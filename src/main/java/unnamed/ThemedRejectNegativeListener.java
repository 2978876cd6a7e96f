/*
 * No button of the themed reject dialog (id 20) on the friend requests screen. It only dismisses
 * the dialog, so the selected request is neither rejected nor accepted.
 */
package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.contacts.buddies.FriendRequestsActivity;

/**
 * No of the themed reject dialog (20).
 */
public class ThemedRejectNegativeListener implements View.OnClickListener {
	private final FriendRequestsActivity activity;
	private final android.app.Dialog dialog;

	public ThemedRejectNegativeListener(FriendRequestsActivity activity, android.app.Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		dialog.dismiss();
	}
}
