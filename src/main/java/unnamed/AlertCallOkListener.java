package unnamed;

import android.content.DialogInterface;

import tj.tcell.client.android.phone.common.ui.contacts.phonecontacts.ViewPhoneContactActivity;

/**
 * OK of the platform variant of the call result dialog (0).
 */
public class AlertCallOkListener implements DialogInterface.OnClickListener {
	private final ViewPhoneContactActivity activity;

	public AlertCallOkListener(ViewPhoneContactActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.removeDialog(0);
	}
}
