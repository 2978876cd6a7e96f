/*
 * Bound to the host's cancel button in onStart; save(false) writes nothing and leaves edit mode,
 * or finishes the activity in create mode.
 */
package unnamed;

import android.view.View;

class SaveClickListener implements View.OnClickListener {
    final ContactEditFragment owner;

    SaveClickListener(ContactEditFragment contactEditFragment) {
        owner = contactEditFragment;
    }

    @Override
    public void onClick(View view) {
        owner.save(false);
    }
}
