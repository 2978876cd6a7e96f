/*
 * Cancel button of the custom new-chat list dialog: a click removes managed dialog 7 from the
 * sessions activity.
 */
package unnamed;

import android.view.View;

class RemoveDialogListener implements View.OnClickListener {
    final IMSessionsDialogFragment parent;

    RemoveDialogListener(IMSessionsDialogFragment parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(View view) {
        this.parent.sessionsActivity.removeDialog(7);
    }
}
