/*
 * Closes the edit-name dialog from its platform button, leaving the buddy's name unchanged.
 */
package unnamed;

import android.content.DialogInterface;

import tj.tcell.client.android.phone.common.ui.contacts.buddies.ViewBuddyActivity;

/**
 * Cancel of the platform variant of the edit-name dialog (6).
 */
public class NicknameCancelDialogListener implements DialogInterface.OnClickListener {
	private final ViewBuddyActivity activity;

	public NicknameCancelDialogListener(ViewBuddyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Removing, not dismissing, makes the next showDialog(6) create the dialog anew.
		activity.removeDialog(6);
	}
}
