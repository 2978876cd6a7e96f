/*
 * Click listener that removes dialog 18, dropping its saved state so that the next show builds the
 * dialog again.
 */
package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

public class ChatCancelDialogListener implements View.OnClickListener {
	final IMActivity activity;
	public ChatCancelDialogListener(IMActivity a) {
		activity = a;
	}
	@Override
	public void onClick(View v) {
		activity.removeDialog(18);
	}

}
