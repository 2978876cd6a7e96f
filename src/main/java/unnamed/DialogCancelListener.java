/*
 * Negative button of the AlertDialog form of the new-chat list: it removes managed dialog 7 from
 * the sessions activity and has no other effect.
 */
package unnamed;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener {
    final IMSessionsDialogFragment parent;

    DialogCancelListener(IMSessionsDialogFragment parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.parent.sessionsActivity.removeDialog(7);
    }
}
