package unnamed;

import android.content.DialogInterface;

import tj.tcell.client.android.phone.common.ui.contacts.phonecontacts.ViewPhoneContactActivity;

/**
 * Cancel of the platform variant of the buddy choice dialog for a chat (9).
 */
public class MessageAlertCancelListener implements DialogInterface.OnClickListener {
	private final ViewPhoneContactActivity activity;

	public MessageAlertCancelListener(ViewPhoneContactActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.removeDialog(9);
	}
}
