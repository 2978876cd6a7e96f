/*
 * Click handler that dismisses a call notification dialog. It removes dialog 0, stops ringing,
 * cancels alerts and the notification, and then finishes the activity.
 */
package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.call.NotificationDialogActivity;

public class DismissNotificationListener implements View.OnClickListener {
	final NotificationDialogActivity activity;

	public DismissNotificationListener(NotificationDialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.removeDialog(0);
		AppConfig.accountStore.stopRinging();
		CallNotifier.cancelAlerts();
		CallNotifier.cancelNotification();
		activity.finish();
	}
}
