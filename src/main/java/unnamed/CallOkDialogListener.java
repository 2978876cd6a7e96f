package unnamed;

import android.content.DialogInterface;

import tj.tcell.client.android.phone.common.ui.contacts.buddies.ViewBuddyActivity;

/**
 * OK of the platform variant of the call result dialog (11).
 */
public class CallOkDialogListener implements DialogInterface.OnClickListener {
	private final ViewBuddyActivity activity;

	public CallOkDialogListener(ViewBuddyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.removeDialog(11);
	}
}
