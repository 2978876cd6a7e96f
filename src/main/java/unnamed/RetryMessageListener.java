/*
 * Handles a dialog click by dismissing the dialog, showing the static non-cancelable spinner and
 * starting RetryMessageTask, which reads this listener's index and text.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import java.util.concurrent.RejectedExecutionException;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

public class RetryMessageListener implements DialogInterface.OnClickListener {

	final IMActivity activity;
	/**
	 * index and text are passed unchanged to IMActivity.startCallActionForOf after the background
	 * step, and text also names the contact that is unblocked.
	 */
	final int index;
	final String text;

	public RetryMessageListener(IMActivity activity, int index, String text) {
		this.activity = activity;
		this.index = index;
		this.text = text;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.dismiss();
		// The spinner is stored in the static sendingDialog, which replaces any spinner already
		// held there.
		IMActivity.sendingDialog = new ProgressDialog(activity);
		IMActivity.sendingDialog.setMessage(activity.getResources().getString(StringIds.loadingText));
		IMActivity.sendingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		IMActivity.sendingDialog.setCancelable(false);
		IMActivity.sendingDialog.setCanceledOnTouchOutside(false);
		IMActivity.sendingDialog.show();
		try {
			new RetryMessageTask(this).execute();
		} catch (RejectedExecutionException rex) {
			// A rejected task is only printed, so neither the background step nor the post-execute
			// step runs for this click.
			rex.printStackTrace();
		}
	}
}
