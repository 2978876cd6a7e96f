/*
 * Redial button on dialog 11 of the buddy screen, as a View click listener. It removes the dialog,
 * then calls the number given at construction via CallManager.
 */
package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.contacts.buddies.ViewBuddyActivity;

/**
 * Redial of the call result dialog (11).
 */
public class CallRedialListener implements View.OnClickListener {
	private final ViewBuddyActivity activity;
	private final String number;

	public CallRedialListener(ViewBuddyActivity activity, String number) {
		this.activity = activity;
		this.number = number;
	}

	@Override
	public void onClick(View view) {
		activity.removeDialog(11);
		CallManager.placeCall(number, activity);
	}
}
