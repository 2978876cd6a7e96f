/*
 * Dialog button handler whose onClick does nothing, so a click changes no state in the activity.
 */
package unnamed;

import android.content.DialogInterface;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

public class IgnoreListener implements DialogInterface.OnClickListener {

	final IMActivity activity;

	public IgnoreListener(IMActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
	}
}
