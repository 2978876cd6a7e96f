/*
 * Finishes the ResetPasswordActivity it was built with when a broadcast with the app's kill action
 * arrives; other actions do nothing.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tj.tcell.client.android.phone.common.ui.accounts.ResetPasswordActivity;

public class ResetPasswordKillReceiver extends BroadcastReceiver {

    final ResetPasswordActivity activity;

    public ResetPasswordKillReceiver(final ResetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {

        // The action is compared exactly and case-sensitively.
        if (intent.getAction().equals("tj.tcell.android.KILL_THE_APP_ACTION")) {
            activity.finish();
        }

    }
}
