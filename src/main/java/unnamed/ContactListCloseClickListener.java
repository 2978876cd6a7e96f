/*
 * Closes the contact list activity whenever the view it is attached to is clicked.
 */
package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.contacts.ContactListActivity;

public class ContactListCloseClickListener implements View.OnClickListener {
	final ContactListActivity activity;
	
	public ContactListCloseClickListener(ContactListActivity activity_) {
		activity = activity_;
	}
	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
