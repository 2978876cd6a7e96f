package tj.tcell.client.android.phone.common.ui.contacts;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * The keyboard action of the contact search field: the results already follow every edit, so the
 * action only hides the keyboard.
 */
public class ContactSearchEditorListener implements TextView.OnEditorActionListener {

	final ContactSearchActivity activity;

	public ContactSearchEditorListener(ContactSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Hardware keys act on key-down only.
		if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
			InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(activity.searchBox.getWindowToken(), 0);
			return true;
		}
		return false;
	}
}
