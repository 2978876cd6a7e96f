/*
 * Handles the OK button of the custom form of dialog 35. A click dismisses that dialog and shows a
 * blocking spinner as ContactListActivity's shared progress dialog. It posts a message with what =
 * 0 to the activity's handler, due 20 seconds later. It then starts a DeleteContactTask, which
 * passes contactId to BuddyManager.unblockContact in the background and dismisses the spinner when
 * it finishes.
 */
package unnamed;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Message;
import android.view.View;

import java.util.concurrent.RejectedExecutionException;

import tj.tcell.client.android.phone.common.ui.contacts.ContactListActivity;

class DeleteContactClickListener
        implements android.view.View.OnClickListener
{

    @Override
    public void onClick(View view)
    {
        // The confirmation is closed first so the spinner replaces it on screen.
        parentDialog.dismiss();
        ContactListActivity.setProgressDialog(new ProgressDialog(outer.activity));
        ContactListActivity.getProgressDialog().setMessage(outer.getActivity().getString(StringIds.pleaseWait));
        ContactListActivity.getProgressDialog().setProgressStyle(0);
        ContactListActivity.getProgressDialog().setCancelable(false);
        ContactListActivity.getProgressDialog().setCanceledOnTouchOutside(false);
        ContactListActivity.getProgressDialog().show();
        // The delayed message is queued before the task starts, so it is delivered 20000 ms later
        // even if the task finishes early or is rejected below.
        Message message = new Message();
        message.what = 0;
        ContactListActivity.getHandler(outer.activity).sendMessageDelayed(message, 20000L);
        try
        {
            ContactListActivity.setRunningTask(outer.activity, (new DeleteContactTask(DeleteContactClickListener.this)).execute(new Void[0]));
        }
        catch(RejectedExecutionException rejectedexecutionexception)
        {
            rejectedexecutionexception.printStackTrace();
        }
    }

    /**
     * The id read from dialog 35's arguments; DeleteContactTask reads it in the background.
     */
    final String contactId;
    final Dialog parentDialog;
    final DialogHost outer;

    DeleteContactClickListener(DialogHost dialoghost, Dialog dialog1, String s)
    {
        outer = dialoghost;
        parentDialog = dialog1;
        contactId = s;
    }
}
