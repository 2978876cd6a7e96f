/*
 * Turns a click in the platform form of dialog 20 into a call-type choice, passing the clicked row
 * index to startPickContactOf.
 */
package unnamed;

import android.content.DialogInterface;
import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

/**
 * Call-type list of the addressee dialog (20), platform dialog form.
 */
public class IMOptionDialogListener implements DialogInterface.OnClickListener {
	final IMActivity activity;
	public IMOptionDialogListener(IMActivity a) {
		activity = a;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// removeDialog drops the managed dialog, so the next showDialog(20) builds it afresh.
		activity.removeDialog(20);
		IMActivity.startPickContactOf(activity, which);
	}

}
