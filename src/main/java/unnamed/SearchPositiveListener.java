/*
 * Retries a failed buddy search from the platform alert variant of the error dialog, with the same
 * steps as the custom variant's retry button.
 */
package unnamed;

import android.content.DialogInterface;

import tj.tcell.client.android.phone.common.ui.contacts.buddies.search.BuddySearchActivity;

/**
 * Retry of the platform variant of the search error dialog (4).
 */
public class SearchPositiveListener implements DialogInterface.OnClickListener {
	private final BuddySearchActivity activity;

	public SearchPositiveListener(BuddySearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The dialog is removed before the new request, so a later error can build and show it
		// again.
		activity.removeDialog(4);
		BuddySearchActivity.requestSearch(activity);
	}
}
