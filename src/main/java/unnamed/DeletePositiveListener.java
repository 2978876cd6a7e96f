/*
 * Button handler that dismisses the dialog, deletes the screen's buddy through BuddyManager by its
 * URI, then closes the activity.
 */
package unnamed;

import android.content.DialogInterface;

import tj.tcell.client.android.phone.common.ui.contacts.buddies.ViewBuddyActivity;

/**
 * Yes of the platform variant of the delete dialog (3).
 */
public class DeletePositiveListener implements DialogInterface.OnClickListener {
	private final ViewBuddyActivity activity;

	public DeletePositiveListener(ViewBuddyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		Buddy buddy = ViewBuddyActivity.getBuddy(activity);
		// With no buddy nothing is removed, yet finish still runs, so the screen closes either
		// way.
		if (buddy != null) {
			BuddyManager.removeBuddy(buddy.getUri());
		}
		activity.finish();
	}
}
