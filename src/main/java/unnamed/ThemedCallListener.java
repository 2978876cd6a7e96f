/*
 * Retry button of the call result dialog (id 0) on the phone contact screen: it removes the dialog
 * and calls again the number given when the listener was built.
 */
package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.contacts.phonecontacts.ViewPhoneContactActivity;

/**
 * Retry of the call result dialog (0): calls the number again.
 */
public class ThemedCallListener implements View.OnClickListener {
	private final ViewPhoneContactActivity activity;
	private final String number;

	public ThemedCallListener(ViewPhoneContactActivity activity, String number) {
		this.activity = activity;
		this.number = number;
	}

	@Override
	public void onClick(View view) {
		activity.removeDialog(0);
		// number is fixed at construction, so every tap dials the same number.
		CallManager.placeCall(number, activity.activityContext);
	}
}
