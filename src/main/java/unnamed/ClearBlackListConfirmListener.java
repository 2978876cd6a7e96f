/*
 * Handles the confirm button of the clear-blacklist dialog. It closes the dialog, shows a shared
 * progress dialog that cannot be cancelled, and starts a ClearBlackListOnClickTask whose handle is
 * stored on the activity.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import java.util.concurrent.RejectedExecutionException;

import tj.tcell.client.android.phone.common.ui.userprofile.BlackListActivity;

public class ClearBlackListConfirmListener
    implements android.content.DialogInterface.OnClickListener
{

    public ClearBlackListConfirmListener(BlackListActivity blackListActivity)
    {
        activity = blackListActivity;
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
        dialoginterface.dismiss();
        // The progress dialog is kept in BlackListActivity's static slot, which is where
        // BlackListProgressHandler later dismisses it on message 0.
        BlackListActivity.setProgressDialog(new ProgressDialog(activity));
        BlackListActivity.getProgressDialog().setMessage(activity.getResources().getString(StringIds.progress_message));
        // Style 0 is the spinner style.
        BlackListActivity.getProgressDialog().setProgressStyle(0);
        // Neither Back nor an outside touch can close it, so only code that dismisses it can end
        // the wait.
        BlackListActivity.getProgressDialog().setCancelable(false);
        BlackListActivity.getProgressDialog().setCanceledOnTouchOutside(false);
        BlackListActivity.getProgressDialog().show();
        try
        {
            // execute throws RejectedExecutionException when the executor refuses the task; that
            // is only printed, and the progress dialog is left showing.
            BlackListActivity.setLoadTask(activity, (new ClearBlackListOnClickTask(this)).execute(new Void[0]));
        }
        catch(RejectedExecutionException rejectedexecutionexception)
        {
            rejectedexecutionexception.printStackTrace();
        }
    }

    final BlackListActivity activity;
}
