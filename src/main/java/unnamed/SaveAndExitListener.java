/*
 * Bound to the host's save button in onStart; save(true) stores the edits and takes the host out
 * of edit mode.
 */
package unnamed;

import android.view.View;

class SaveAndExitListener implements View.OnClickListener {
    final ContactEditFragment owner;

    SaveAndExitListener(ContactEditFragment contactEditFragment) {
        owner = contactEditFragment;
    }

    @Override
    public void onClick(View view) {
        owner.save(true);
    }
}
