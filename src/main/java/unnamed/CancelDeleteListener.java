/*
 * Closes the delete dialog by dismissing the Dialog passed in and leaves the buddy untouched.
 * Unlike ConfirmDeleteListener, it neither removes the buddy nor finishes the screen.
 */
package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.contacts.buddies.ViewBuddyActivity;

/**
 * No of the delete dialog (3).
 */
public class CancelDeleteListener implements View.OnClickListener {
	private final ViewBuddyActivity activity;
	private final android.app.Dialog dialog;

	public CancelDeleteListener(ViewBuddyActivity activity, android.app.Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		dialog.dismiss();
	}
}
