/*
 * Handles messages on the looper it was given. Message 100 moves focus to the name field, hides
 * the keyboard and scrolls the form to the top. Every other code is ignored.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.inputmethod.InputMethodManager;

class ScrollResetHandler extends Handler
{

    ScrollResetHandler(NonTcellAccountStepOneFragment signupfragment, Looper looper)
    {
        super(looper);
        signupFragment = signupfragment;
    }

    @Override
    public void handleMessage(Message message)
    {
        super.handleMessage(message);
        switch(message.what)
        {
        case 100:
        {
            // Hide the keyboard and scroll the form back to the top
            InputMethodManager inputmethodmanager = (InputMethodManager)NonTcellAccountStepOneFragment.hostActivity.getSystemService("input_method");
            // hostActivity is read as a static field, so it must be set before a message 100
            // arrives. Focus lands on nameField, and its window token is then used to hide the
            // keyboard.
            signupFragment.nameField.requestFocus();
            inputmethodmanager.hideSoftInputFromWindow(signupFragment.nameField.getWindowToken(), 0);
            signupFragment.scrollView.scrollTo(0, 0);
            break;
        }

        default:
            break;
        }
    }

    final NonTcellAccountStepOneFragment signupFragment;
}
