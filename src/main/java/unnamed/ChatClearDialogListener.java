/*
 * Click listener that removes dialog 18, the same id the cancel listener uses, and then has the
 * activity open location settings.
 */
package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

public class ChatClearDialogListener implements View.OnClickListener {
	final IMActivity activity;
	public ChatClearDialogListener(IMActivity a) {
		activity = a;
	}
	@Override
	public void onClick(View v) {
		activity.removeDialog(18);
		IMActivity.openLocationSettingsOf(activity);
	}

}
