package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.contacts.buddies.ViewBuddyActivity;

/**
 * Yes of the delete dialog (3): removes the buddy from the list and closes the screen.
 */
public class ConfirmDeleteListener implements View.OnClickListener {
	private final ViewBuddyActivity activity;
	private final android.app.Dialog dialog;

	public ConfirmDeleteListener(ViewBuddyActivity activity, android.app.Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		dialog.dismiss();
		Buddy buddy = ViewBuddyActivity.getBuddy(activity);
		if (buddy != null) {
			BuddyManager.removeBuddy(buddy.getUri());
		}
		activity.finish();
	}
}
