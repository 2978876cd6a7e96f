/*
 * Second button of the unlink dialog; a tap only dismisses the dialog and leaves the fragment as
 * it is.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

class DismissCancelListener implements View.OnClickListener {
    final ContactEditFragment owner;
    final Dialog dialog;

    DismissCancelListener(ContactEditFragment contactEditFragment, Dialog dialog) {
        owner = contactEditFragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
