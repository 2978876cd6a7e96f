/*
 * Unblock button for the custom form of dialog 12. It dismisses the dialog, shows a non-cancelable
 * spinner kept statically in RecentCallsListActivity, schedules a timeout message, then starts
 * RequestTask to unblock the selected number.
 */
package unnamed;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Message;
import android.view.View;

import java.util.concurrent.RejectedExecutionException;

import tj.tcell.client.android.phone.common.ui.call.history.RecentCallsListActivity;

class ProgressDialogClickListener implements View.OnClickListener {
	final RecentCallsDialogFragment owner;

	final Dialog dialog;

	ProgressDialogClickListener(final RecentCallsDialogFragment owner, final Dialog dialog) {
		super();
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public void onClick(final View view) {
		dialog.dismiss();

		RecentCallsListActivity.setProgressDialog(new ProgressDialog(owner.listActivity));

		RecentCallsListActivity.getProgressDialog().setMessage(
				owner.getResources().getString(StringIds.progressMessage));
		RecentCallsListActivity.getProgressDialog().setProgressStyle(
				ProgressDialog.STYLE_SPINNER);
		RecentCallsListActivity.getProgressDialog().setCancelable(false);
		// Together with setCancelable(false), this keeps the spinner up until code elsewhere
		// dismisses it.
		RecentCallsListActivity.getProgressDialog().setCanceledOnTouchOutside(false);

		RecentCallsListActivity.getProgressDialog().show();

		final Message msg = new Message();
		msg.what = 0;

		// If message 0 arrives after 15 seconds, RecentCallsHandler dismisses the spinner and
		// shows a failure toast; RecentCallsReceiver removes the message if a blacklist result
		// broadcast arrives first.
		RecentCallsListActivity.getHandler(owner.listActivity).sendMessageDelayed(msg, 15000);

		try {
			new RequestTask(this).execute();
		} catch (final RejectedExecutionException ex) {
			ex.printStackTrace();
		}
	}
}
