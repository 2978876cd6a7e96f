/*
 * Dialog button handler whose onClick does nothing, so the click changes no state in the activity
 * it holds.
 */
package unnamed;

import android.content.DialogInterface;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

public class CancelArchiveListener implements DialogInterface.OnClickListener {

	final IMActivity activity;

	public CancelArchiveListener(IMActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
	}
}
