package unnamed;

import android.content.DialogInterface;

import tj.tcell.client.android.phone.common.ui.contacts.phonecontacts.ViewPhoneContactActivity;

/**
 * Retry of the platform variant of the call result dialog (0): calls the number again.
 */
public class AlertCallNeutralListener implements DialogInterface.OnClickListener {
	private final ViewPhoneContactActivity activity;
	private final String number;

	public AlertCallNeutralListener(ViewPhoneContactActivity activity, String number) {
		this.activity = activity;
		this.number = number;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.removeDialog(0);
		CallManager.placeCall(number, activity.activityContext);
	}
}
