/*
 * View click listener that dismisses its dialog and nothing else; host is held, but onClick never
 * touches it.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

class DismissOnlyViewListener2 implements View.OnClickListener {

    final RecentCallsDialogFragment host;
    final Dialog dialog;

    DismissOnlyViewListener2(RecentCallsDialogFragment host, Dialog dialog) {
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
