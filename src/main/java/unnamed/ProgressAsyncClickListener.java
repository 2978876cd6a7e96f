/*
 * On click, this listener dismisses the given dialog and puts a new non-cancelable spinner into
 * the static IMActivity.sendingDialog. It then queues a delayed message on the activity's
 * delayHandler. Finally it starts a ProgressAsyncTask, which unblocks the activity's contactId in
 * the background.
 */
package unnamed;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Message;
import android.view.View;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

public class ProgressAsyncClickListener implements View.OnClickListener
{

    final IMActivity activity;
    final Dialog dialog;


    public ProgressAsyncClickListener(IMActivity activity, Dialog dialog)
    {
        this.activity = activity;
        this.dialog = dialog;
    }


    @Override
    public void onClick(View v)
    {
        dialog.dismiss();

        // This assignment replaces whatever the shared static field held before.
        IMActivity.sendingDialog = new ProgressDialog(activity);
        IMActivity.sendingDialog.setMessage(activity.getResources().getString(StringIds.progressMessage));
        IMActivity.sendingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        IMActivity.sendingDialog.setCancelable(false);
        IMActivity.sendingDialog.setCanceledOnTouchOutside(false);
        IMActivity.sendingDialog.show();

        // Sent with a 15000 ms delay, so delayHandler receives a message with what 0 fifteen
        // seconds after the spinner appears.
        Message msg = new Message();
        msg.what = 0;
        activity.delayHandler.sendMessageDelayed(msg, 15000L);

        new ProgressAsyncTask(this).execute();
    }
}
