/*
 * Dialog button handler whose click only calls the activity's saveHistory.
 */
package unnamed;

import android.content.DialogInterface;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

public class ResetListener implements DialogInterface.OnClickListener {

	final IMActivity activity;

	public ResetListener(IMActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		activity.saveHistory();
	}
}
