package tj.tcell.client.android.phone.common.ui.contacts.buddies.search;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Enter (or the keyboard's action button) in the buddy search field starts the search.
 */
public class BuddySearchEditorListener implements TextView.OnEditorActionListener {

	final BuddySearchActivity activity;

	public BuddySearchEditorListener(BuddySearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Hardware keys act on key-down only, so the key-up does not search again.
		if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
			BuddySearchActivity.requestSearch(activity);
			return true;
		}
		return false;
	}
}
