package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

import tj.tcell.client.android.phone.common.ui.contacts.buddies.search.BuddySearchActivity;

/**
 * Keys on the searching dialog (0): the search key is swallowed so no second search starts.
 */
public class SearchDialogKeyListener implements DialogInterface.OnKeyListener {
	private final BuddySearchActivity activity;

	public SearchDialogKeyListener(BuddySearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_SEARCH;
	}
}
