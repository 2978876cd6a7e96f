/*
 * Removes dialog 12 when its OK view is tapped, so the next show builds the dialog anew.
 */
package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.contacts.buddies.ViewBuddyActivity;

/**
 * OK of the call message dialog (12).
 */
public class OkListener implements View.OnClickListener {
	private final ViewBuddyActivity activity;

	public OkListener(ViewBuddyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.removeDialog(12);
	}
}
