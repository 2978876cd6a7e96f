/*
 * Click handler that passes its activity to ContactListActivity.finishPicking, whichever view was
 * clicked.
 */
package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.contacts.ContactListActivity;

public class ContactListRefreshClickListener implements View.OnClickListener {
	final ContactListActivity activity;
	
	public ContactListRefreshClickListener(ContactListActivity activity_) {
		activity = activity_;
	}
	
	@Override
	public void onClick(View v) {
		ContactListActivity.finishPicking(activity);
	}
}
