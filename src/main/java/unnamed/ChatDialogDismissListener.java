/*
 * Click listener that removes dialog 19, dropping its saved state so that the next show builds the
 * dialog again.
 */
package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

public class ChatDialogDismissListener implements View.OnClickListener {
	final IMActivity activity;
	public ChatDialogDismissListener(IMActivity a) {
		activity = a;
	}
	@Override
	public void onClick(View v) {
		activity.removeDialog(19);
	}

}
