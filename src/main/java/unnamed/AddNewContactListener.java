package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.contacts.AddContactActivity;

/**
 * "Add new" in the confirmation dialog: creates a new contact for the looked-up number.
 */
public class AddNewContactListener implements View.OnClickListener {

	final AddContactActivity activity;
	final BuddyRecord record;

	public AddNewContactListener(AddContactActivity activity, BuddyRecord record) {
		this.activity = activity;
		this.record = record;
	}

	@Override
	public void onClick(View v) {
		activity.addNewContact(record);
	}
}
