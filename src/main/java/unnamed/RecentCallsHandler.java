/*
 * Handles the unblock timeout on the activity's handler. Message 0 is sent 15 seconds after the
 * unblock spinner appears; it dismisses the spinner if one is still set, shows a failure toast and
 * clears the activity's pending flags.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import tj.tcell.client.android.phone.common.ui.call.history.RecentCallsListActivity;

public class RecentCallsHandler implements Handler.Callback {

    final RecentCallsListActivity activity;

    public RecentCallsHandler(RecentCallsListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                if (RecentCallsListActivity.getProgressDialog() != null) {
                    RecentCallsListActivity.getProgressDialog().dismiss();

                    Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(StringIds.blackListUpdateFailed), Toast.LENGTH_SHORT).show();
                }

                // The flags are cleared even when no spinner was set, so no follow-up action runs
                // after a timeout.
                RecentCallsListActivity.resetPendingFlags(activity);
                break;
            default:
        }

        // Returning false lets the Handler's own handleMessage run as well; other what values fall
        // through untouched.
        return false;
    }
}
