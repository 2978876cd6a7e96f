/*
 * Handles the OK button of the AlertDialog forms of dialogs 28 and 34 in DialogHost. A click
 * closes the dialog and shows a blocking spinner, kept as ContactListActivity's shared progress
 * dialog. It then starts a DeleteContactsTask, which reads the host's activity. If the executor
 * rejects the task, the stack trace is printed and the spinner stays on screen.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import java.util.concurrent.RejectedExecutionException;

import tj.tcell.client.android.phone.common.ui.contacts.ContactListActivity;

class ConfirmDeleteClickListener
        implements android.content.DialogInterface.OnClickListener
{

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        dialoginterface.dismiss();
        // The spinner is stored through a static setter on ContactListActivity, so
        // DeleteContactTask and other code reach the same instance through getProgressDialog.
        ContactListActivity.setProgressDialog(new ProgressDialog(outer.activity));
        ContactListActivity.getProgressDialog().setMessage(outer.getActivity().getString(StringIds.pleaseWait));
        // Style 0 is ProgressDialog.STYLE_SPINNER. With both cancel paths off, neither the back
        // key nor a touch outside closes it, so only a dismiss call can.
        ContactListActivity.getProgressDialog().setProgressStyle(0);
        ContactListActivity.getProgressDialog().setCancelable(false);
        ContactListActivity.getProgressDialog().setCanceledOnTouchOutside(false);
        ContactListActivity.getProgressDialog().show();
        try
        {
            // execute runs doInBackground off the UI thread. The returned task is recorded on the
            // activity as its running task.
            ContactListActivity.setRunningTask(outer.activity, (new DeleteContactsTask(ConfirmDeleteClickListener.this)).execute(new Void[0]));
        }
        catch(RejectedExecutionException rejectedexecutionexception)
        {
            rejectedexecutionexception.printStackTrace();
        }
    }

    final DialogHost outer;

    ConfirmDeleteClickListener(DialogHost dialoghost)
    {
        outer = dialoghost;
    }
}
