/*
 * Confirm-button handler in IMSettingsActivity. It closes its dialog, shows a spinner progress
 * dialog that the user cannot cancel, schedules message 0 on the UI handler after 15 seconds, and
 * starts DeleteChatTask, which reads chatId from this listener. The running task is stored on the
 * activity.
 */
package unnamed;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Message;
import android.view.View;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMSettingsActivity;

public class StartTaskProgressListener
        implements android.view.View.OnClickListener
{

    public StartTaskProgressListener(IMSettingsActivity imsettingsactivity, Dialog dialog1, String s)
    {
        super();
        activity = imsettingsactivity;
        dialog = dialog1;
        chatId = s;
    }

    public void onClick(View view)
    {
        dialog.dismiss();
        IMSettingsActivity.setLoadingDialog(new ProgressDialog(activity));
        IMSettingsActivity.getLoadingDialog().setMessage(activity.getResources().getString(StringIds.progressMessage));
        IMSettingsActivity.getLoadingDialog().setProgressStyle(0);
        IMSettingsActivity.getLoadingDialog().setCancelable(false);
        IMSettingsActivity.getLoadingDialog().setCanceledOnTouchOutside(false);
        IMSettingsActivity.getLoadingDialog().show();
        Message message = new Message();
        message.what = 0;
        // Message what=0 is delivered 15000 ms (15 seconds) later, whether or not the task has
        // finished by then.
        IMSettingsActivity.getUiHandler(activity).sendMessageDelayed(message, 15000L);
        // The task returned by execute is kept on the activity through setSyncTask.
        IMSettingsActivity.setSyncTask(activity, (new DeleteChatTask(this)).execute(new Void[0]));
    }

    final IMSettingsActivity activity;
    /**
     * The chat id handed to DeleteChatTask.
     */
    final String chatId;
    final Dialog dialog;
}
