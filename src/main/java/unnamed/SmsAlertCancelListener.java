package unnamed;

import android.content.DialogInterface;

import tj.tcell.client.android.phone.common.ui.contacts.phonecontacts.ViewPhoneContactActivity;

/**
 * Cancel of the platform variant of the number choice dialog for an SMS (8).
 */
public class SmsAlertCancelListener implements DialogInterface.OnClickListener {
	private final ViewPhoneContactActivity activity;

	public SmsAlertCancelListener(ViewPhoneContactActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.removeDialog(8);
	}
}
