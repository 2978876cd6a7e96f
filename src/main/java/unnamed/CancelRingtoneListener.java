/*
 * Closes ringtone choice dialog 0 without changing anything else. removeDialog discards it, so the
 * next showDialog(0) rebuilds it.
 */
package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.contacts.buddies.ViewBuddyActivity;

/**
 * Cancel of the ringtone choice dialog (0).
 */
public class CancelRingtoneListener implements View.OnClickListener {
	private final ViewBuddyActivity activity;

	public CancelRingtoneListener(ViewBuddyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.removeDialog(0);
	}
}
