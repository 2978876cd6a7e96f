package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.contacts.buddies.ViewFriendRequestPendingBuddyActivity;

/**
 * Second button of dialog 11: closes it and calls the number of the notice again.
 */
public class CallDeclineListener implements View.OnClickListener {
	private final ViewFriendRequestPendingBuddyActivity activity;
	private final String number;

	public CallDeclineListener(ViewFriendRequestPendingBuddyActivity activity, String number) {
		this.activity = activity;
		this.number = number;
	}

	@Override
	public void onClick(View view) {
		activity.removeDialog(11);
		CallManager.placeCall(number, activity);
	}
}
