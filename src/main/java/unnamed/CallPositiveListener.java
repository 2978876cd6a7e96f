/*
 * Closes dialog 11 on the friend-request screen without placing a call. Its companion
 * CallNeutralListener closes the same dialog and then redials.
 */
package unnamed;

import android.content.DialogInterface;

import tj.tcell.client.android.phone.common.ui.contacts.buddies.ViewFriendRequestPendingBuddyActivity;

/**
 * OK of the platform variant of dialog 11.
 */
public class CallPositiveListener implements DialogInterface.OnClickListener {
	private final ViewFriendRequestPendingBuddyActivity activity;

	public CallPositiveListener(ViewFriendRequestPendingBuddyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// removeDialog rather than dismiss, so a later showDialog(11) creates the dialog anew.
		activity.removeDialog(11);
	}
}
