/*
 * Long-click handler that shows dialog 7 only when the system clipboard holds non-empty text,
 * removing it first so the dialog is rebuilt each time.
 */
package unnamed;

import android.content.Context;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

public class ImClipboardLongClickListener implements View.OnLongClickListener {

    private final IMActivity activity;

    public ImClipboardLongClickListener(IMActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View view) {
        final ClipboardManager clipboard = (ClipboardManager) activity
                .getSystemService(Context.CLIPBOARD_SERVICE);
        if (!TextUtils.isEmpty(clipboard.getText())) {
            activity.removeDialog(7);
            activity.showDialog(7);
        }

        // Returning true consumes the long press even when the clipboard is empty, so no click
        // follows it.
        return true;
    }

}
