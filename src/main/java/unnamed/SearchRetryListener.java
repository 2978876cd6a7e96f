/*
 * Retries the buddy search from the custom error dialog with the same steps as the platform
 * alert's positive button.
 */
package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.contacts.buddies.search.BuddySearchActivity;

/**
 * Retry of the search error dialog (4): searches again.
 */
public class SearchRetryListener implements View.OnClickListener {
	private final BuddySearchActivity activity;

	public SearchRetryListener(BuddySearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// The dialog is removed first, so a new error can show it again.
		activity.removeDialog(4);
		BuddySearchActivity.requestSearch(activity);
	}
}
