/*
 * Handles the positive button of the AlertDialog that ForwardDialogFragment builds. It closes the
 * prompt and shows a spinner that cannot be cancelled, stored as ForwardIMActivity's static
 * progress dialog. It then posts a delayed timeout message and starts a ForwardTask, which reads
 * this listener's contact id and group flag.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Message;

import java.util.concurrent.RejectedExecutionException;

import tj.tcell.client.android.phone.common.ui.messaging.im.forwarding.ForwardIMActivity;

class ConfirmDialogClickListener implements DialogInterface.OnClickListener {

	final ForwardDialogFragment outer;
	final String contactId;
	final boolean isGroupChat;

	ConfirmDialogClickListener(ForwardDialogFragment outer, String relatedContactId, boolean isGroupChat) {
		this.outer = outer;
		this.contactId = relatedContactId;
		this.isGroupChat = isGroupChat;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		ForwardIMActivity.setProgressDialog(new ProgressDialog(outer.activity));
		ForwardIMActivity.getProgressDialog().setMessage(outer.getResources().getString(StringIds.progressMessage));
		ForwardIMActivity.getProgressDialog().setProgressStyle(ProgressDialog.STYLE_SPINNER);
		ForwardIMActivity.getProgressDialog().setCancelable(false);
		ForwardIMActivity.getProgressDialog().setCanceledOnTouchOutside(false);
		ForwardIMActivity.getProgressDialog().show();
		Message msg;
		// what 0 is the one case ForwardMessageHandler acts on: it cancels a running load task and
		// dismisses the progress dialog. Posting the message 20000 ms ahead bounds how long the
		// spinner can stay up.
		msg = new Message();
		msg.what = 0;
		ForwardIMActivity.getHandler(outer.activity).sendMessageDelayed(msg, 20000);
		try{
			// If the executor rejects the task, the trace is printed and no load task is stored,
			// so the spinner stays until the timeout message is handled.
			ForwardIMActivity.setLoadTask(outer.activity, new ForwardTask(this).execute());
		} catch (RejectedExecutionException exc){
			exc.printStackTrace();
		}
	}
}
