/*
 * Counts down the registration wait. Each tick writes the remaining time as mm:ss, together with
 * the default account, into the activity's countdown label. At the end it hides the label and
 * stores the default account as "registeringAccountName" in the activity's intent. It then
 * re-shows managed dialog 1 if the activity is not finishing.
 */
package unnamed;

import android.os.CountDownTimer;
import android.view.View;

import tj.tcell.client.android.phone.common.ui.accounts.LoginAccountActivity;

/**
 * countdown timer for displaying minutes/seconds remaining in registration.
 */
public class RegisterCountdownTimer extends CountDownTimer {

    final LoginAccountActivity activity;

    public RegisterCountdownTimer(final LoginAccountActivity activity, long totalMillis, long intervalMillis) {
        super(totalMillis, intervalMillis);

        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // The format string receives the remaining time first and the account name second, so the
        // string resource must take its two placeholders in that order.
        String minutesSeconds = DatePatternFormatter.formatMillis("mm:ss", millisUntilFinished).toString();
        String msg = String.format(
                activity.getString(StringIds.registrationCountdown),
                minutesSeconds,
                AccountManager.defaultAccount);
        LoginAccountActivity.getCountDownLabel(activity).setText(msg);
    }

    @Override
    public void onFinish() {
        LoginAccountActivity.getCountDownLabel(activity).setVisibility(View.INVISIBLE);
        // putExtra returns the same intent, so setIntent makes later getIntent() calls, such as
        // the one in RegisterAccountThread, see the account name.
        activity.setIntent(activity.getIntent().putExtra("registeringAccountName",
                AccountManager.defaultAccount));
        // removeDialog drops the activity's cached dialog 1, so showDialog builds it afresh
        // instead of reusing an old instance. Both are skipped once the activity is finishing.
        if (!activity.isFinishing()) {
            activity.removeDialog(1);
            activity.showDialog(1);
        }
    }
}
