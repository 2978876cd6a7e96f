/*
 * Closes dialog 1 of the phone contact screen.
 */
package unnamed;

import android.content.DialogInterface;

import tj.tcell.client.android.phone.common.ui.contacts.phonecontacts.ViewPhoneContactActivity;

/**
 * OK of the platform variant of the call message dialog (1).
 */
public class AlertDismissListener implements DialogInterface.OnClickListener {
	private final ViewPhoneContactActivity activity;

	public AlertDismissListener(ViewPhoneContactActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// removeDialog, not dismiss, so the next showDialog(1) builds the dialog afresh instead of
		// reusing the old one.
		activity.removeDialog(1);
	}
}
