/*
 * Click listener whose only effect is to dismiss the dialog it was built with; the stored host
 * fragment is kept but never read.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

class DismissDialogListener3 implements View.OnClickListener {

    final RecentCallsDialogFragment host;
    final Dialog dialog;

    DismissDialogListener3(
            RecentCallsDialogFragment host, Dialog dialog) {
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
