/*
 * Receives broadcasts for a notification dialog activity. A "delete" action stops the account's
 * ringing and then closes the activity, while every other action is only logged.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tj.tcell.client.android.phone.common.ui.call.NotificationDialogActivity;

public class DeleteActionReceiver extends BroadcastReceiver {
	final NotificationDialogActivity activity;

	public DeleteActionReceiver(NotificationDialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		NotificationDialogActivity.logEvent("onReceive", "entered. action: "
				+ action);

		if (action.equals("delete")) {
			AppConfig.accountStore.stopRinging();
			activity.finish();
		}
	}
}
