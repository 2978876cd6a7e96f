/*
 * Confirm button of the unlink dialog: dismisses it, then starts the save task with the finish
 * flag set.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

class DismissAndSaveListener implements View.OnClickListener {
    final ContactEditFragment owner;
    final Dialog dialog;

    DismissAndSaveListener(ContactEditFragment contactEditFragment, Dialog dialog) {
        owner = contactEditFragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        owner.startSaveTask(true);
    }
}
