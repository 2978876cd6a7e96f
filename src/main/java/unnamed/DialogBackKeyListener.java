package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Dialog key listener that swallows every key event.
 */
class DialogBackKeyListener implements DialogInterface.OnKeyListener {
    final ResendPincodeResetPwFragment activity;

    DialogBackKeyListener(ResendPincodeResetPwFragment activity) {
        this.activity = activity;
    }

    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
        }
        // Returning true consumes back and every other key, so no key
        // dismisses the dialog.
        return true;
    }
}
