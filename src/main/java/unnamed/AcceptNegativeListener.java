/*
 * Answers No in the accept dialog by dismissing it; nothing is accepted or declined here, the
 * dialog just closes.
 */
package unnamed;

import android.content.DialogInterface;

import tj.tcell.client.android.phone.common.ui.contacts.buddies.FriendRequestsActivity;

/**
 * No of the accept dialog (19).
 */
public class AcceptNegativeListener implements DialogInterface.OnClickListener {
	private final FriendRequestsActivity activity;

	public AcceptNegativeListener(FriendRequestsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
