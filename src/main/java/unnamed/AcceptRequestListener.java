/*
 * A View click listener for the OK button of a custom Dialog. It holds the dialog it was built
 * with and closes it.
 */
package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.contacts.buddies.ViewFriendRequestPendingBuddyActivity;

/**
 * OK of the status message dialog (10): closes it.
 */
public class AcceptRequestListener implements View.OnClickListener {
	private final ViewFriendRequestPendingBuddyActivity activity;
	private final android.app.Dialog dialog;

	public AcceptRequestListener(ViewFriendRequestPendingBuddyActivity activity, android.app.Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		// Dismiss only; nothing else changes.
		dialog.dismiss();
	}
}
