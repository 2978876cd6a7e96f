package unnamed;

import tj.tcell.client.android.phone.common.ui.contacts.buddies.search.BuddySearchActivity;

/**
 * Sends the query, waits for its outcome and closes the searching dialog (0); the dialog's
 * dismiss listener then shows the results or a notice.
 */
public class SearchThread extends Thread {
	private final BuddySearchActivity activity;

	public SearchThread(BuddySearchActivity activity, String name) {
		this.activity = activity;
	}

	@Override
	public void run() {
		BuddySearchActivity.runSearch(activity);
		activity.hasResults = activity.waitForSearch();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (activity.searchDialog != null) {
					activity.searchDialog.dismiss();
				}
			}
		});
	}
}
