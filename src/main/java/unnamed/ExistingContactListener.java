package unnamed;

import android.app.Dialog;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

import tj.tcell.client.android.phone.common.ui.contacts.AddContactActivity;

/**
 * "Existing contact" in the confirmation dialog: the phone's own editor adds the looked-up number
 * to a contact the user picks. The record is kept so that the result (request 1000) opens it.
 */
public class ExistingContactListener implements View.OnClickListener {

	final AddContactActivity activity;
	final BuddyRecord record;
	final Dialog dialog;

	public ExistingContactListener(AddContactActivity activity, BuddyRecord record, Dialog dialog) {
		this.activity = activity;
		this.record = record;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		activity.pendingResult = record;
		Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
		intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
		intent.putExtra(ContactsContract.Intents.Insert.PHONE, record.getName());
		activity.startActivityForResult(intent, 1000);
	}
}
