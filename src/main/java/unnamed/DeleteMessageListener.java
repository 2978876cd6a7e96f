/*
 * Click handler built with a dialog, a message index and a text. A click dismisses that dialog,
 * shows the static non-cancelable spinner and starts DeleteMessageTask, which reads the index and
 * text back from this listener.
 */
package unnamed;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;

import java.util.concurrent.RejectedExecutionException;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

public class DeleteMessageListener implements View.OnClickListener {

	final IMActivity activity;
	final Dialog dialog;
	/**
	 * msgIndex and text are handed unchanged by DeleteMessageTask to
	 * IMActivity.startCallActionForOf once the background step finishes, and text also names the
	 * contact to unblock.
	 */
	final int msgIndex;
	final String text;

	public DeleteMessageListener(IMActivity activity, Dialog dialog, int msgIndex, String text) {
		this.activity = activity;
		this.dialog = dialog;
		this.msgIndex = msgIndex;
		this.text = text;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		// The spinner goes into the static sendingDialog, which DeleteMessageTask dismisses in its
		// post-execute step.
		IMActivity.sendingDialog = new ProgressDialog(activity);
		IMActivity.sendingDialog.setMessage(activity.getResources().getString(StringIds.loadingText));
		IMActivity.sendingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		IMActivity.sendingDialog.setCancelable(false);
		IMActivity.sendingDialog.setCanceledOnTouchOutside(false);
		IMActivity.sendingDialog.show();
		try {
			new DeleteMessageTask(this).execute();
		} catch (RejectedExecutionException rex) {
			rex.printStackTrace();
		}
	}
}
