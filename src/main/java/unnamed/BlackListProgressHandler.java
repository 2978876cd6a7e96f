/*
 * Handler callback that closes the blacklist's shared progress dialog when it receives message 0.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import tj.tcell.client.android.phone.common.ui.userprofile.BlackListActivity;

public class BlackListProgressHandler implements Handler.Callback
{

    public BlackListProgressHandler(BlackListActivity blacklistactivity)
    {
        activity = blacklistactivity;
    }

    public boolean handleMessage(Message message)
    {
        switch(message.what)
        {
        default:
            break;

        // The dialog is read through BlackListActivity's static accessor, the same one
        // ClearBlackListConfirmListener fills before starting its task.
        case 0:
            if(BlackListActivity.getProgressDialog() != null)
                BlackListActivity.getProgressDialog().dismiss();
            break;
        }
        // Returning false lets the Handler's own handleMessage run after this callback.
        return false;
    }

    final BlackListActivity activity;
}
