/*
 * Key handler for the change-password dialog that closes the activity when Back is pressed.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

import tj.tcell.client.android.phone.common.ui.userprofile.ChangePasswordActivity;

public class ChangePasswordKeyListener
    implements android.content.DialogInterface.OnKeyListener
{

    public ChangePasswordKeyListener(ChangePasswordActivity changepasswordactivity)
    {
        activity = changepasswordactivity;
    }

    public boolean onKey(DialogInterface dialoginterface, int i, KeyEvent keyevent)
    {
        // Key code 4 is Back; other keys do nothing here.
        switch(i)
        {
        case 4:
            activity.finish();
            break;

        default:
            break;
        }
        // Returning true consumes every key, including ones this switch ignores.
        return true;
    }

    final ChangePasswordActivity activity;
}
