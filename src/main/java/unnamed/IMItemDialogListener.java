package unnamed;

import android.content.DialogInterface;
import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

/**
 * Call-type list of the chat options dialog (12), platform dialog form.
 */
public class IMItemDialogListener implements DialogInterface.OnClickListener {
	final IMActivity activity;
	public IMItemDialogListener(IMActivity a) {
		activity = a;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.removeDialog(12);
		IMActivity.startCallActionOf(activity, which);
	}

}
