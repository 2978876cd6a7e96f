/*
 * When the dialog button is clicked, this listener dismisses the dialog and puts a new spinner
 * into the static IMActivity.sendingDialog; the spinner can't be cancelled or closed by touching
 * outside. It queues a message with what 0 on the activity's delayHandler for 15 seconds later. It
 * then starts a ProgressDialogRetryTask that unblocks the activity's contactId in the background.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Message;

import java.util.concurrent.RejectedExecutionException;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

public class ProgressDialogRetryListener implements DialogInterface.OnClickListener
{

    final IMActivity activity;


    public ProgressDialogRetryListener(IMActivity activity)
    {
        this.activity = activity;
    }


    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();

        IMActivity.sendingDialog = new ProgressDialog(activity);
        IMActivity.sendingDialog.setMessage(activity.getResources().getString(StringIds.progressMessage));
        IMActivity.sendingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        IMActivity.sendingDialog.setCancelable(false);
        IMActivity.sendingDialog.setCanceledOnTouchOutside(false);
        IMActivity.sendingDialog.show();

        Message msg = new Message();
        msg.what = 0;
        // 15000 ms delay, queued before the task starts.
        activity.delayHandler.sendMessageDelayed(msg, 15000L);

        try
        {
            // If the executor rejects the task, the rejection is only logged, and the spinner and
            // the delayed message are left in place.
            new ProgressDialogRetryTask(this).execute();

        }
        catch (RejectedExecutionException e)
        {
            e.printStackTrace();
        }

    }
}
