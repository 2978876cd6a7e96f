/*
 * Handles the confirming click for clearing the black list. It closes the dialog, shows a progress
 * dialog that cannot be cancelled, queues a message for 15 seconds later, then starts
 * ClearBlackListTask and gives the running task to the activity.
 */
package unnamed;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Message;
import android.view.View;

import tj.tcell.client.android.phone.common.ui.userprofile.BlackListActivity;

public class BlackListClickListener implements View.OnClickListener
{
    final BlackListActivity activity;
    final Dialog dialog;
    
    public BlackListClickListener(final BlackListActivity activity, final Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(final View view) {
        this.dialog.dismiss();
        BlackListActivity.setProgressDialog(new ProgressDialog(this.activity));
        BlackListActivity.getProgressDialog().setMessage(this.activity.getResources().getString(StringIds.blackListProgress));
        // Style 0 is ProgressDialog.STYLE_SPINNER. Turning off both cancel paths keeps the user
        // from closing the dialog while the task runs.
        BlackListActivity.getProgressDialog().setProgressStyle(0);
        BlackListActivity.getProgressDialog().setCancelable(false);
        BlackListActivity.getProgressDialog().setCanceledOnTouchOutside(false);
        BlackListActivity.getProgressDialog().show();
        // The delayed message is queued before the task starts, so it is already pending even if
        // the task finishes at once.
        final Message message = new Message();
        message.what = 0;
        BlackListActivity.getHandler(this.activity).sendMessageDelayed(message, 15000L);
        BlackListActivity.setLoadTask(this.activity, new ClearBlackListTask(this).execute(new Void[0]));
    }
}
