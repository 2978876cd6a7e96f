package unnamed;

import android.content.DialogInterface;

import tj.tcell.client.android.phone.common.ui.contacts.phonecontacts.ViewPhoneContactActivity;

/**
 * Cancel of the platform variant of the number choice dialog for a call (7).
 */
public class CallAlertCancelListener implements DialogInterface.OnClickListener {
	private final ViewPhoneContactActivity activity;

	public CallAlertCancelListener(ViewPhoneContactActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.removeDialog(7);
	}
}
