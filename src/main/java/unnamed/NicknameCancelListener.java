/*
 * Closes the edit-name dialog from its cancel view by removing dialog 6, so any typed name is
 * discarded and the next show rebuilds it.
 */
package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.contacts.buddies.ViewBuddyActivity;

/**
 * Cancel of the edit-name dialog (6).
 */
public class NicknameCancelListener implements View.OnClickListener {
	private final ViewBuddyActivity activity;

	public NicknameCancelListener(ViewBuddyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.removeDialog(6);
	}
}
