package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Key handler of the unregister and delete progress dialogs: every key, Back included, is consumed,
 * so only the worker thread closes them.
 */
class DialogHostKeyListener implements DialogInterface.OnKeyListener {
    final DialogHost owner;

    DialogHostKeyListener(DialogHost dialogHost) {
        owner = dialogHost;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return true;
    }
}
