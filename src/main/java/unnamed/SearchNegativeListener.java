package unnamed;

import android.content.DialogInterface;

import tj.tcell.client.android.phone.common.ui.contacts.buddies.search.BuddySearchActivity;

/**
 * Close of the platform variant of the search error dialog (4).
 */
public class SearchNegativeListener implements DialogInterface.OnClickListener {
	private final BuddySearchActivity activity;

	public SearchNegativeListener(BuddySearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.removeDialog(4);
	}
}
