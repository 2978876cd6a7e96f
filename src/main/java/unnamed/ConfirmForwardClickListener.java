/*
 * Handles the positive button of the custom MessageDialog, which is a plain View click, so it has
 * to hold the dialog itself in order to dismiss it. It shows the same static, non-cancellable
 * spinner and arms the same 20-second what-0 timeout. It then starts a ForwardContactTask, which
 * unblocks the contact and opens its chat.
 */
package unnamed;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Message;
import android.view.View;

import java.util.concurrent.RejectedExecutionException;

import tj.tcell.client.android.phone.common.ui.messaging.im.forwarding.ForwardIMActivity;

class ConfirmForwardClickListener implements View.OnClickListener{

	final ForwardDialogFragment outer;
	final Dialog dialog;
	final String contactId;
	final boolean isGroupChat;

	ConfirmForwardClickListener(ForwardDialogFragment outer, Dialog dialog, String contactId, boolean isGroupChat){
		this.outer = outer;
		this.dialog = dialog;
		this.contactId = contactId;
		this.isGroupChat = isGroupChat;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		ForwardIMActivity.setProgressDialog(new ProgressDialog(outer.activity));
		ForwardIMActivity.getProgressDialog().setMessage(outer.getResources().getString(StringIds.progressMessage));
		ForwardIMActivity.getProgressDialog().setProgressStyle(ProgressDialog.STYLE_SPINNER);
		ForwardIMActivity.getProgressDialog().setCancelable(false);
		ForwardIMActivity.getProgressDialog().setCanceledOnTouchOutside(false);
		ForwardIMActivity.getProgressDialog().show();
		Message msg;
		msg = new Message();
		msg.what = 0;
		ForwardIMActivity.getHandler(outer.activity).sendMessageDelayed(msg, 20000);
		try{
			// On RejectedExecutionException no load task is recorded, and only the delayed what-0
			// message dismisses the spinner.
			ForwardIMActivity.setLoadTask(outer.activity, new ForwardContactTask(this).execute());
		} catch (RejectedExecutionException exc){
			exc.printStackTrace();
		}
	}
}
