package unnamed;

import android.content.DialogInterface;

import tj.tcell.client.android.phone.common.ui.contacts.buddies.ViewFriendRequestPendingBuddyActivity;

/**
 * Second button of the platform variant of dialog 11: closes it and calls the number again.
 */
public class CallNeutralListener implements DialogInterface.OnClickListener {
	private final ViewFriendRequestPendingBuddyActivity activity;
	private final String number;

	public CallNeutralListener(ViewFriendRequestPendingBuddyActivity activity, String number) {
		this.activity = activity;
		this.number = number;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.removeDialog(11);
		CallManager.placeCall(number, activity);
	}
}
