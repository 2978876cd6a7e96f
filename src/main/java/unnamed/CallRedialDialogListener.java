/*
 * Closes dialog 11 on the buddy screen, then places a call to the stored number through
 * CallManager, passing the buddy activity along.
 */
package unnamed;

import android.content.DialogInterface;

import tj.tcell.client.android.phone.common.ui.contacts.buddies.ViewBuddyActivity;

/**
 * Redial of the platform variant of the call result dialog (11).
 */
public class CallRedialDialogListener implements DialogInterface.OnClickListener {
	private final ViewBuddyActivity activity;
	private final String number;

	public CallRedialDialogListener(ViewBuddyActivity activity, String number) {
		this.activity = activity;
		this.number = number;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// removeDialog discards the managed dialog, so a later showDialog(11) builds it again.
		activity.removeDialog(11);
		CallManager.placeCall(number, activity);
	}
}
