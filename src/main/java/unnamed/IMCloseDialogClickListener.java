package unnamed;

import android.view.View;
import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

/**
 * Closes the chat options dialog (12) without a call.
 */
public class IMCloseDialogClickListener implements View.OnClickListener {
	final IMActivity activity;
	public IMCloseDialogClickListener(IMActivity a) {
		activity = a;
	}
	@Override
	public void onClick(View v) {
		activity.removeDialog(12);
	}

}
