package unnamed;

import android.content.DialogInterface;

import tj.tcell.client.android.phone.common.ui.contacts.buddies.ViewBuddyActivity;

/**
 * OK of the platform variant of the call message dialog (12).
 */
public class OkDialogListener implements DialogInterface.OnClickListener {
	private final ViewBuddyActivity activity;

	public OkDialogListener(ViewBuddyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.removeDialog(12);
	}
}
