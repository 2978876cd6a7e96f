/*
 * Closes the clicked dialog, then opens the phone contact whose id the contact screen holds,
 * through ThemedOkDialogListener.openPhoneContact.
 */
package unnamed;

import android.content.DialogInterface;

import tj.tcell.client.android.phone.common.ui.contacts.phonecontacts.ViewPhoneContactActivity;

/**
 * OK of the platform variant of the "more options" dialog (10).
 */
public class AlertOkDialogListener implements DialogInterface.OnClickListener {
	private final ViewPhoneContactActivity activity;

	public AlertOkDialogListener(ViewPhoneContactActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// The contact id is read from the activity when the button is clicked, not when the
		// listener is built.
		ThemedOkDialogListener.openPhoneContact(activity, ViewPhoneContactActivity.getContactId(activity));
	}
}
