package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

import tj.tcell.client.android.phone.common.ui.contacts.phonecontacts.ViewPhoneContactActivity;

/**
 * OK of the "more options" dialog (10): opens the contact in the phone's own contacts screen,
 * which has the options this screen lacks.
 */
public class ThemedOkDialogListener implements View.OnClickListener {
	private final ViewPhoneContactActivity activity;
	private final Dialog dialog;

	public ThemedOkDialogListener(ViewPhoneContactActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		dialog.dismiss();
		openPhoneContact(activity, ViewPhoneContactActivity.getContactId(activity));
	}

	/** contactId is the phone contact's row id in the contacts provider. */
	static void openPhoneContact(Activity activity, String contactId) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW,
					ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId)));
			activity.startActivity(intent);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
}
