/*
 * Closes the full status dialog (id 10) of the buddy screen when its OK button is tapped.
 */
package unnamed;

import android.content.DialogInterface;

import tj.tcell.client.android.phone.common.ui.contacts.buddies.ViewBuddyActivity;

/**
 * OK of the full status dialog (10).
 */
public class StatusOkListener implements DialogInterface.OnClickListener {
	private final ViewBuddyActivity activity;

	public StatusOkListener(ViewBuddyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// removeDialog also drops the managed dialog's state, so it is built afresh when shown
		// again.
		activity.removeDialog(10);
	}
}
