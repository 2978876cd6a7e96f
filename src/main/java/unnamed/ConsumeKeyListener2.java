/*
 * Dialog key listener that returns true for every key, so the dialog's own key handling, including
 * dismissal on the back key, never runs while it is attached.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

class ConsumeKeyListener2 implements DialogInterface.OnKeyListener {

    final RecentCallsDialogFragment host;

    ConsumeKeyListener2(RecentCallsDialogFragment host) {
        this.host = host;
    }

    @Override
    public boolean onKey(DialogInterface dialog,
            int keyCode, KeyEvent event) {

        // consume every key event:
        return true;
    }
}
