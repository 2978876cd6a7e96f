package unnamed;

import android.content.DialogInterface;
import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

/**
 * Closes the chat options dialog (12) without a call, platform dialog form.
 */
public class IMCloseDialogListener implements DialogInterface.OnClickListener {
	final IMActivity activity;
	public IMCloseDialogListener(IMActivity a) {
		activity = a;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.removeDialog(12);
	}

}
