package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Key listener for the submit progress dialog.
 */
class ResetPwDialogKeyListener implements DialogInterface.OnKeyListener {
    final ResetPwClickListener listener;

    ResetPwDialogKeyListener(ResetPwClickListener listener) {
        this.listener = listener;
    }

    /**
     * Every key is consumed, including back (action 0, keyCode 4), and the empty check changes
     * nothing.
     */
    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
        if (event.getAction() == 0 && keyCode == 4) {
        }
        return true;
    }
}
