/*
 * Closes call notice dialog 12 on the friend-request screen. removeDialog also drops the
 * activity's kept instance, so the next showDialog(12) builds the dialog afresh.
 */
package unnamed;

import android.content.DialogInterface;

import tj.tcell.client.android.phone.common.ui.contacts.buddies.ViewFriendRequestPendingBuddyActivity;

/**
 * OK of the platform variant of dialog 12.
 */
public class CallNoticeDismissListener implements DialogInterface.OnClickListener {
	private final ViewFriendRequestPendingBuddyActivity activity;

	public CallNoticeDismissListener(ViewFriendRequestPendingBuddyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.removeDialog(12);
	}
}
