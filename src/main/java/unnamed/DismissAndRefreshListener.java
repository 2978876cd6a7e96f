/*
 * On click, it closes the given dialog first and then calls the fragment's save with false, so the
 * dialog is gone before saving starts.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

class DismissAndRefreshListener implements View.OnClickListener {
    final ContactEditFragment owner;
    final Dialog dialog;
    DismissAndRefreshListener(ContactEditFragment owner, Dialog dialog)
    {
        this.owner = owner;
        this.dialog = dialog;
    }
    public void onClick(View v)
    {
        dialog.dismiss();
        owner.save(false);
    }
}
