/*
 * Handles a dialog click by dismissing the dialog, putting a non-cancelable spinner into the
 * static IMActivity.sendingDialog and starting a ClearChatTask, whose work runs off the UI thread.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import java.util.concurrent.RejectedExecutionException;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

public class ClearChatListener implements DialogInterface.OnClickListener {

	final IMActivity activity;

	public ClearChatListener(IMActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.dismiss();
		// sendingDialog is static, so this replaces any spinner another listener stored there.
		IMActivity.sendingDialog = new ProgressDialog(activity);
		IMActivity.sendingDialog.setMessage(activity.getResources().getString(StringIds.loadingText));
		IMActivity.sendingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// setCancelable(false) and setCanceledOnTouchOutside(false) keep back presses and outside
		// taps from closing the spinner.
		IMActivity.sendingDialog.setCancelable(false);
		IMActivity.sendingDialog.setCanceledOnTouchOutside(false);
		IMActivity.sendingDialog.show();
		try {
			new ClearChatTask(this).execute();
		} catch (RejectedExecutionException rex) {
			rex.printStackTrace();
		}
	}
}
