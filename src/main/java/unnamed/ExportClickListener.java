/*
 * Handles a click by dismissing its dialog, putting a non-cancelable spinner into the static
 * IMActivity.loadingDialog and starting an ExportTask.
 */
package unnamed;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

public class ExportClickListener implements View.OnClickListener {

	final IMActivity activity;
	final Dialog dialog;

	public ExportClickListener(IMActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		IMActivity.loadingDialog = new ProgressDialog(activity);
		IMActivity.loadingDialog.setMessage(activity.getResources().getString(StringIds.loadingText));
		IMActivity.loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		IMActivity.loadingDialog.setCancelable(false);
		IMActivity.loadingDialog.setCanceledOnTouchOutside(false);
		IMActivity.loadingDialog.show();
		// The AsyncTask returned by execute is kept in pendingTask, so the activity holds a handle
		// to the running task. A RejectedExecutionException is not caught here and reaches the
		// caller of onClick.
		activity.pendingTask = new ExportTask(this).execute();
	}
}
