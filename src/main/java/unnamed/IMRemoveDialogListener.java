/*
 * Closes addressee dialog 20 from a platform dialog button; the button index is ignored, so any
 * button bound here acts the same.
 */
package unnamed;

import android.content.DialogInterface;
import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

/**
 * Closes the addressee dialog (20), platform dialog form.
 */
public class IMRemoveDialogListener implements DialogInterface.OnClickListener {
	final IMActivity activity;
	public IMRemoveDialogListener(IMActivity a) {
		activity = a;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.removeDialog(20);
	}

}
