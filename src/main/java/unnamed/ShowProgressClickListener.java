/*
 * Confirmation-dialog listener for IMSettingsActivity. It dismisses the dialog, shows a spinner
 * progress dialog that the user cannot cancel, stored statically on IMSettingsActivity, and starts
 * ClearChatProgressTask with itself as owner so the task can reach the activity.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import java.util.concurrent.RejectedExecutionException;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMSettingsActivity;

public class ShowProgressClickListener
        implements android.content.DialogInterface.OnClickListener

{

    public ShowProgressClickListener(IMSettingsActivity imsettingsactivity)
    {
        super();
        activity = imsettingsactivity;
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
        dialoginterface.dismiss();
        IMSettingsActivity.setLoadingDialog(new ProgressDialog(activity));
        IMSettingsActivity.getLoadingDialog().setMessage(activity.getResources().getString(StringIds.progressMessage));
        IMSettingsActivity.getLoadingDialog().setProgressStyle(0);
        IMSettingsActivity.getLoadingDialog().setCancelable(false);
        IMSettingsActivity.getLoadingDialog().setCanceledOnTouchOutside(false);
        IMSettingsActivity.getLoadingDialog().show();
        try
        {
            (new ClearChatProgressTask(this)).execute(new Void[0]);
            return;
        }
        catch(RejectedExecutionException rejectedexecutionexception)
        {
            rejectedexecutionexception.printStackTrace();
        }
    }

    final IMSettingsActivity activity;
}
