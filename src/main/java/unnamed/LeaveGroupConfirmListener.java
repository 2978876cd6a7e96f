/*
 * Drives the leave-and-delete flow for dialog code 4 in IMSessionsDialogFragment, using the
 * sessions activity for the spinner, the handler and the service start. IMSessionsActionReceiver
 * handles the outcome broadcasts and relabels or dismisses the same static progress dialog.
 */
package unnamed;

import tj.tcell.client.android.phone.chigap.R;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Message;
import android.view.View;

import tj.tcell.client.android.common.src.messaging.groupim.LeaveAndDeleteGroupChatIntentService;
import tj.tcell.client.android.phone.common.ui.messaging.im.IMSessionsActivity;

/**
 * Delete button of dialog code 4. Shows a spinner that cannot be cancelled, arms a timeout, then
 * starts the leave-and-delete service for the current chat.
 */
class LeaveGroupConfirmListener implements View.OnClickListener {
    final IMSessionsDialogFragment parent;
    final Dialog dialog;


    LeaveGroupConfirmListener(IMSessionsDialogFragment parent, Dialog dialog) {
        this.parent = parent;
        this.dialog = dialog;

    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
        // The spinner goes into IMSessionsActivity's static slot so that IMSessionsActionReceiver
        // can reach it; it is built on sessionsActivity, not on the fragment's own activity.
        IMSessionsActivity.setProgressDialog(new ProgressDialog(this.parent.sessionsActivity));
        IMSessionsActivity.getProgressDialog().setMessage(this.parent.getResources().getString(R.string.please_wait_leaving_group));
        IMSessionsActivity.getProgressDialog().setProgressStyle(ProgressDialog.STYLE_SPINNER);
        IMSessionsActivity.getProgressDialog().setCancelable(false);
        IMSessionsActivity.getProgressDialog().setCanceledOnTouchOutside(false);
        IMSessionsActivity.getProgressDialog().show();

        // schedule the timeout message
        Message msg = new Message();
        msg.what = 0;
        // The what-0 message is queued 15000 ms ahead before the service starts, so it is pending
        // even if the service never reports back.
        IMSessionsActivity.getHandler(this.parent.sessionsActivity).sendMessageDelayed(msg, 15000L);

        // The current chat id is copied into sessionsActivity.chatId first, and the service extra
        // is read from that field.
        this.parent.sessionsActivity.chatId = IMSessionsActivity.getCurrentChatId(this.parent.sessionsActivity);

        final Intent leaveIntent2 = new Intent(AppConfig.context, LeaveAndDeleteGroupChatIntentService.class);

        leaveIntent2.putExtra("com.argela.tcell.chatId", this.parent.sessionsActivity.chatId);

        this.parent.sessionsActivity.startService(leaveIntent2);
    }
}
