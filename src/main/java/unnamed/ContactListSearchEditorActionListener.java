/*
 * Hides the soft keyboard from the search field's window when the field reports an editor action.
 */
package unnamed;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import tj.tcell.client.android.phone.common.ui.contacts.ContactListActivity;

public class ContactListSearchEditorActionListener implements TextView.OnEditorActionListener {
	final ContactListActivity activity;
	
	public ContactListSearchEditorActionListener(ContactListActivity activity_) {
		activity = activity_;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean consumedEvent = false;
		// A null event comes from an IME action button; key events count only on ACTION_DOWN, so
		// the matching key-up returns false and is not consumed.
		if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(ContactListActivity.getSearchField(activity).getWindowToken(), 0);
			consumedEvent = true;
		};
		return consumedEvent;
	}
}
