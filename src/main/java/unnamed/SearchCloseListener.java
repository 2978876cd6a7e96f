/*
 * Closes the search error dialog by removing it, so the activity builds it anew the next time it
 * is shown.
 */
package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.contacts.buddies.search.BuddySearchActivity;

/**
 * Close of the search error dialog (4).
 */
public class SearchCloseListener implements View.OnClickListener {
	private final BuddySearchActivity activity;

	public SearchCloseListener(BuddySearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.removeDialog(4);
	}
}
