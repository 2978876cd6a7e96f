/*
 * Confirm handler for the settings screen. It closes the confirm dialog, shows a non-cancellable
 * spinner stored as IMSettingsActivity's shared loading dialog, and queues a what-0 timeout
 * message 15 seconds out on the activity's UI handler. It then starts DeleteGroupChatTask and
 * records it with setLoadTask. IMSettingsActionReceiver dismisses the same spinner and removes
 * that what-0 message when a black-list update or failure arrives.
 */
package unnamed;

import tj.tcell.client.android.phone.chigap.R;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Message;
import android.view.View;

import java.util.concurrent.RejectedExecutionException;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMSettingsActivity;

public class DeleteGroupConfirmListener implements View.OnClickListener {
    final IMSettingsActivity activity;
    final Dialog dialog;
    final String chatId;

    public DeleteGroupConfirmListener(IMSettingsActivity activity, Dialog dialog, String chatId) {
        this.activity = activity;
        this.dialog = dialog;
        this.chatId = chatId;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();

        IMSettingsActivity.setLoadingDialog(new ProgressDialog(activity));

        IMSettingsActivity.getLoadingDialog().setMessage(activity.getResources().getString(R.string.please_wait2));
        IMSettingsActivity.getLoadingDialog().setProgressStyle(ProgressDialog.STYLE_SPINNER);
        IMSettingsActivity.getLoadingDialog().setCancelable(false);
        IMSettingsActivity.getLoadingDialog().setCanceledOnTouchOutside(false);
        IMSettingsActivity.getLoadingDialog().show();

        // schedule the timeout message
        Message msg = new Message();
        msg.what = 0;
        // The timeout is queued before execute, so it stays pending even when the executor rejects
        // the task and only the stack trace is printed.
        IMSettingsActivity.getUiHandler(activity).sendMessageDelayed(msg, 15000L);
        try {
            IMSettingsActivity.setLoadTask(activity, new DeleteGroupChatTask(this).execute());

        } catch (RejectedExecutionException e) {

            e.printStackTrace();
        }
    }
}
