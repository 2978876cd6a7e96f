/*
 * Dialog button listener that replaces the current dialog with a blocking progress spinner,
 * schedules a delayed message to the activity handler, and then starts a CallLogRefreshTask that
 * unblocks the selected call's number in the background.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Message;

import java.util.concurrent.RejectedExecutionException;

import tj.tcell.client.android.phone.common.ui.call.history.RecentCallsListActivity;

//  show progress dialog
@SuppressWarnings("deprecation")
class StartProgressDialogListener implements DialogInterface.OnClickListener {

    final RecentCallsDialogFragment host;

    StartProgressDialogListener(RecentCallsDialogFragment host) {
        this.host = host;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        // The spinner is stored statically in RecentCallsListActivity and can be closed neither by
        // the back key nor by outside taps, and this listener never dismisses it itself.
        RecentCallsListActivity.setProgressDialog(new ProgressDialog(host.listActivity));
        RecentCallsListActivity.getProgressDialog().setMessage(host.getResources().getString(StringIds.am));
        RecentCallsListActivity.getProgressDialog().setProgressStyle(ProgressDialog.STYLE_SPINNER);
        RecentCallsListActivity.getProgressDialog().setCancelable(false);
        RecentCallsListActivity.getProgressDialog().setCanceledOnTouchOutside(false);
        RecentCallsListActivity.getProgressDialog().show();

        // timeout message after 15 seconds
        Message msg = new Message();
        msg.what = 0;
        RecentCallsListActivity.getHandler(host.listActivity).sendMessageDelayed(msg, 15000);

        try {
            // A new task is created on each click; if the executor rejects it, the failure is only
            // logged, and the spinner and the delayed message stay in place.
            new CallLogRefreshTask(this).execute();
        } catch (RejectedExecutionException ex) {
            ex.printStackTrace();
        }
    }
}
