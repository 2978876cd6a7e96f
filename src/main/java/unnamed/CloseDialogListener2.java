/*
 * Dialog button handler whose onClick does nothing, so a click leaves the activity it holds
 * unchanged.
 */
package unnamed;

import android.content.DialogInterface;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

public class CloseDialogListener2 implements DialogInterface.OnClickListener {

	final IMActivity activity;

	public CloseDialogListener2(IMActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
	}
}
