/*
 * Button handler whose only action is to dismiss the dialog; it changes neither the activity nor
 * any buddy.
 */
package unnamed;

import android.content.DialogInterface;

import tj.tcell.client.android.phone.common.ui.contacts.buddies.ViewBuddyActivity;

/**
 * No of the platform variant of the delete dialog (3).
 */
public class DeleteNegativeListener implements DialogInterface.OnClickListener {
	private final ViewBuddyActivity activity;

	public DeleteNegativeListener(ViewBuddyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
