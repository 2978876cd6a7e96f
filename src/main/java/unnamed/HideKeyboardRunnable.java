/*
 * Hides the soft keyboard by passing the window token of the contact list's search field to
 * InputMethodManager with no flags, as a Runnable that can be posted to run later.
 */
package unnamed;

import android.view.inputmethod.InputMethodManager;

import tj.tcell.client.android.phone.common.ui.contacts.ContactListActivity;

public class HideKeyboardRunnable implements Runnable {
	
	final ContactListActivity activity;
	final InputMethodManager inputMethodManager;

	public HideKeyboardRunnable(ContactListActivity activity,
			InputMethodManager inputMethodManager) {
		super();
		this.activity = activity;
		this.inputMethodManager = inputMethodManager;
	}

	public void run() {
		inputMethodManager.hideSoftInputFromWindow(ContactListActivity.getSearchField(activity)
				.getWindowToken(), 0);
	}

}
