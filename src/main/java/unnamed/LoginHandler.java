package unnamed;

import android.os.Handler;
import android.os.Message;

import tj.tcell.client.android.phone.common.ui.accounts.LoginAccountActivity;

/**
 * Handler of the sign-in screen. Message 10 is queued by RegisterAccountThread for when the
 * registration timeout has passed: if the registration is still running then, dialog 10 tells the
 * user to keep waiting.
 */
public class LoginHandler extends Handler {
	final LoginAccountActivity activity;

	public LoginHandler(LoginAccountActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
			case 10:
				if (RegistrationManager.registrationState == RegistrationState.REGISTERING && !activity.isFinishing()) {
					activity.removeDialog(10);
					activity.showDialog(10);
				}
				break;
			default:
				break;
		}
	}
}
