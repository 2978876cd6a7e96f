/*
 * Background work for LoginAccountActivity. It first posts a delayed timeout message, what 10, to
 * the activity's handler. It then registers the account named by the "registeringAccountName"
 * intent extra and closes the progress dialog and managed dialog 1.
 * RegisterCountdownTimer.onFinish is what writes that extra and shows dialog 1.
 */
package unnamed;

import android.content.Intent;
import android.text.TextUtils;

import tj.tcell.client.android.phone.common.ui.accounts.LoginAccountActivity;

/**
 * Background thread that starts the registration of the pending account.
 */
public class RegisterAccountThread extends Thread {

    final LoginAccountActivity activity;

    public RegisterAccountThread(final LoginAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        LoginAccountActivity.logMessage("RegisterThread", "entered");
        try {
            // The timeout is in seconds, so it is converted to milliseconds. For example, 30 gives
            // 30000 ms; with a remote config, redundancy on and three config hosts, it becomes
            // 90000 ms.
            long interval = AppConfig.registrationTimeout * 1000;
            // Any config URL other than "config.xml", ignoring case, counts as remote.
            final boolean remoteConfig = !AppConfig.configUrl.equalsIgnoreCase("config.xml");
            final boolean scaleInterval = remoteConfig && AppConfig.profileManagerRedundancy
                    && AppConfig.configServerHosts != null;
            if (scaleInterval) {
                interval *= AppConfig.configServerHosts.length;
            }
            // The message is posted before registration starts, so the interval counts from this
            // point, not from when registerAccount returns.
            activity.handler.sendEmptyMessageDelayed(10, interval);
            final Intent intent = activity.getIntent();
            final String accountNameStr = intent.getStringExtra("registeringAccountName");
            // A missing or empty name skips registration, but the dialogs below are still closed.
            if (!TextUtils.isEmpty(accountNameStr)) {
                RegistrationManager.registerAccount(accountNameStr);
            }
            LoginAccountActivity.getProgressDialog(activity).dismiss();
            activity.removeDialog(1);
        } catch (Exception e) {
            // Any exception is printed and swallowed, so the thread ends quietly. If it was posted
            // before the failure, the timeout message still arrives.
            e.printStackTrace();
        }
    }
}
