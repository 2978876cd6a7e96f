/*
 * Second button of the delete-contact dialog shown by confirmExit; a tap only dismisses the
 * dialog.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

class DismissClickListener2 implements View.OnClickListener {
    final ContactEditFragment owner;
    final Dialog dialog;

    DismissClickListener2(ContactEditFragment contactEditFragment, Dialog dialog) {
        owner = contactEditFragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
