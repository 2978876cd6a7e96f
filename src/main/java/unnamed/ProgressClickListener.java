/*
 * On click, this listener dismisses the given dialog and shows a new spinner, stored in the static
 * IMActivity.sendingDialog, that can't be cancelled or closed by touching outside. It then queues
 * a message with what 0 on the activity's delayHandler for 15 seconds later. Last, it starts a
 * ProgressClickTask that blocks the activity's contactId in the background.
 */
package unnamed;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Message;
import android.view.View;

import java.util.concurrent.RejectedExecutionException;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

public class ProgressClickListener implements View.OnClickListener
{

    final IMActivity activity;
    final Dialog dialog;


    public ProgressClickListener(IMActivity activity, Dialog dialog)
    {
        this.activity = activity;
        this.dialog = dialog;
    }


    @Override
    public void onClick(View v)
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
        // 15000 ms delay; the message is queued before the task starts.
        activity.delayHandler.sendMessageDelayed(msg, 15000L);

        try
        {

            // If the executor rejects the task, the rejection is only logged, and the spinner and
            // the delayed message remain.
            new ProgressClickTask(this).execute();

        }
        catch (RejectedExecutionException e)
        {
            e.printStackTrace();
        }
    }
}
