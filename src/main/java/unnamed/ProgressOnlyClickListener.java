/*
 * On click, this listener dismisses the given dialog and shows a new spinner in the static
 * IMActivity.sendingDialog that can't be cancelled or closed by touching outside. It then starts a
 * ProgressOnlyTask that unblocks the activity's contactId in the background. Unlike the other
 * progress listeners, it queues no delayed message on delayHandler.
 */
package unnamed;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;

import java.util.concurrent.RejectedExecutionException;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

public class ProgressOnlyClickListener implements View.OnClickListener
{

    final IMActivity activity;
    final Dialog dialog;


    public ProgressOnlyClickListener(IMActivity activity, Dialog dialog)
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
        try
        {
            // If the executor rejects the task, the rejection is only logged and the spinner stays
            // shown.
            new ProgressOnlyTask(this).execute();
        }
        catch (RejectedExecutionException e)
        {
            e.printStackTrace();
        }

    }
}
