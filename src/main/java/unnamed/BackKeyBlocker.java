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
        // Every other key goes on to the dialog.
        if(keyevent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK)
        {
            return true;
        }
        return false;
    }

    final NonTcellAccountStepOneFragment signupFragment;
}
