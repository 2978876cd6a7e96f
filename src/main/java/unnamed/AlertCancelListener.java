package unnamed;

import android.content.DialogInterface;

import tj.tcell.client.android.phone.common.ui.contacts.phonecontacts.ViewPhoneContactActivity;

/**
 * Cancel of the platform variant of the buddy number choice dialog (2).
 */
public class AlertCancelListener implements DialogInterface.OnClickListener {
	private final ViewPhoneContactActivity activity;

	public AlertCancelListener(ViewPhoneContactActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.removeDialog(2);
	}
}
