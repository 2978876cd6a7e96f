/*
 * Deletes the whole contact after confirmation, dismisses the dialog and finishes the host
 * activity.
 */
package unnamed;

import android.view.View;

class DeleteContactListener implements View.OnClickListener {
    final ContactEditFragment owner;
    final MessageDialog dialog;

    DeleteContactListener(ContactEditFragment contactEditFragment, MessageDialog dialog) {
        owner = contactEditFragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Long.valueOf throws NumberFormatException when contactId is not a decimal number, and
        // then nothing below runs.
        ContactManager2.deleteContact(owner.getActivity(), Long.valueOf(owner.contactId).longValue(), true);
        dialog.dismiss();
        owner.getActivity().finish();
    }
}
