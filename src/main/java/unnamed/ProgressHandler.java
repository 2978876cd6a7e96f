/*
 * Handler callback that reacts only to message what 0: it dismisses the static sending spinner if
 * one exists and clears the activity's pending flags. It always returns false, so the Handler's
 * own handleMessage runs as well.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

public class ProgressHandler implements Handler.Callback {

	final IMActivity activity;

	public ProgressHandler(IMActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case 0:
				if (IMActivity.sendingDialog != null) {
					IMActivity.sendingDialog.dismiss();
				}
				IMActivity.clearPendingFlagsOf(activity);
				break;
		}
		return false;
	}
}
