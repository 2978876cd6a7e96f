/*
 * Click handler that leaves the notification dialog for the Client activity. It removes dialog 0,
 * cancels the notification, sets AccountManager.enabled, starts the ringing timer and marks a SIP
 * call active. It then relaunches Client with the dialog's own intent and finishes.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import tj.tcell.client.android.phone.common.ui.call.Client;
import tj.tcell.client.android.phone.common.ui.call.NotificationDialogActivity;

public class ReturnToClientClickListener implements View.OnClickListener {
	final NotificationDialogActivity activity;

	public ReturnToClientClickListener(NotificationDialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.removeDialog(0);
		CallNotifier.cancelNotification();

		AccountManager.enabled = true;
		CallManager.startPnRingingTimer();
		CallManager.sipCallActive = true;
		// Reusing the dialog's intent keeps its extras. SINGLE_TOP with CLEAR_TOP brings back an
		// existing Client and drops the activities above it instead of stacking a new one.
		Intent clientIntent = activity.getIntent();
		clientIntent.setClass(activity.getApplicationContext(), Client.class);
		clientIntent
				.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(clientIntent);
		activity.finish();
	}
}
