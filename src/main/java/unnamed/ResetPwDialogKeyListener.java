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
     * Every key is consumed, including back, and the empty check changes
     * nothing.
     */
    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
        }
        return true;
    }
}
