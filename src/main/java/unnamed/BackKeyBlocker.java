package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyBlocker
    implements android.content.DialogInterface.OnKeyListener
{

    BackKeyBlocker(NonTcellAccountStepOneFragment signupfragment)
    {
        super();
        signupFragment = signupfragment;
    }

    // Consumes the back key, so the dialog cannot be closed with it
    @Override
    public boolean onKey(DialogInterface dialoginterface, int keyCode, KeyEvent keyevent)
    {
        // keyCode 4 is KEYCODE_BACK and action 0 is ACTION_DOWN. Every other key goes on to the
        // dialog.
        if(keyevent.getAction() == 0 && keyCode == 4)
        {
            return true;
        }
        return false;
    }

    final NonTcellAccountStepOneFragment signupFragment;
}
