package unnamed;

import android.content.DialogInterface;
import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

/**
 * Not now on the location prompt (18): the dialog is dropped and rebuilt when shown again.
 */
public class IMDismissListener implements DialogInterface.OnClickListener {
	final IMActivity activity;
	public IMDismissListener(IMActivity a) {
		activity = a;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.removeDialog(18);
	}

}
