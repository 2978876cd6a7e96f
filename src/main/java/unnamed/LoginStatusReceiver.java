package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import tj.tcell.client.android.phone.common.ui.accounts.LoginAccountActivity;

/**
 * Receives the registration broadcasts while the sign-in screen is in front (the seven actions that
 * LoginAccountActivity registers it for) and shows the matching dialog, or registers again.
 */
public class LoginStatusReceiver extends BroadcastReceiver {
	final LoginAccountActivity activity;

	public LoginStatusReceiver(LoginAccountActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action == null || activity.isFinishing()) {
			return;
		}
		if (action.equals(RegistrationManager.regStateAction)) {
			// The error was stored before the broadcast; dialog 5 shows it.
			LoginAccountActivity.checkRegistrationStateFor(activity);
		} else if (action.equals(RegistrationManager.newVersionAction)) {
			activity.removeDialog(3);
			activity.showDialog(3);
		} else if (action.equals(RegistrationManager.propertiesNotLoadedAction)) {
			activity.removeDialog(6);
			activity.showDialog(6);
		} else if (action.equals(RegistrationManager.invalidCertificateAction)) {
			activity.removeDialog(19);
			activity.showDialog(19);
		} else if (action.equals(RegistrationManager.connectionTimeoutAction)) {
			activity.removeDialog(2);
			activity.showDialog(2);
		} else if (action.equals(RegistrationManager.regRetryAction)) {
			// Registration is tried again when the retry period has run out; the label counts
			// down to it.
			activity.removeDialog(7);
			activity.showDialog(7);
			if (LoginAccountActivity.countDownTimer != null) {
				LoginAccountActivity.countDownTimer.cancel();
			}
			LoginAccountActivity.getCountDownLabel(activity).setVisibility(View.VISIBLE);
			LoginAccountActivity.countDownTimer = new RegisterCountdownTimer(activity,
					AppConfig.registrationRetryPeriod * 60000L, 1000L).start();
		} else if (action.equals(NetworkStateManager.registerLastActiveAccountAction)) {
			// The connection is back: the last account registers again, as at start-up.
			if (AccountManager.enabled && AccountManager.lastAccount != null
					&& RegistrationManager.registrationState == RegistrationState.UNREGISTERED) {
				activity.setIntent(activity.getIntent().putExtra("registeringAccountName", AccountManager.lastAccount));
				activity.removeDialog(1);
				activity.showDialog(1);
			}
		}
	}
}
