/*
 * Key handler for a call-forwarding dialog that closes the activity when Back is pressed.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

import tj.tcell.client.android.phone.common.ui.userprofile.CfwActivity;

public class CfwKeyListener
    implements android.content.DialogInterface.OnKeyListener
{

    public CfwKeyListener(CfwActivity cfwactivity)
    {
        activity = cfwactivity;
    }

    public boolean onKey(DialogInterface dialoginterface, int i, KeyEvent keyevent)
    {
        // Key code 4 is Back.
        switch(i)
        {
        case 4:
            activity.finish();
            break;

        default:
            break;
        }
        // Returning true consumes every key, so the dialog never handles any key itself.
        return true;
    }

    final CfwActivity activity;
}
