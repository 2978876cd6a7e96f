/*
 * Clears the activity's search field and removes its focus when it holds text; clicking while the
 * field is already empty does nothing, so focus is kept.
 */
package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.contacts.ContactListActivity;

public class ContactListClearSearchClickListener implements View.OnClickListener {
	final ContactListActivity activity;
	
	public ContactListClearSearchClickListener(ContactListActivity activity_) {
		activity = activity_;
	}
	
	@Override
	public void onClick(View v) {
		String searchText = ContactListActivity.getSearchField(activity).getText().toString();
		if (searchText != null && searchText.length() > 0) {
			ContactListActivity.getSearchField(activity).setText("");
			ContactListActivity.getSearchField(activity).clearFocus();			
		};
	}
}
