package unnamed;

import android.content.DialogInterface;

import tj.tcell.client.android.phone.common.ui.contacts.buddies.ViewBuddyActivity;

/**
 * Cancel of the platform variant of the ringtone choice dialog (0).
 */
public class CancelRingtoneDialogListener implements DialogInterface.OnClickListener {
	private final ViewBuddyActivity activity;

	public CancelRingtoneDialogListener(ViewBuddyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.removeDialog(0);
	}
}
