/*
 * On an outside tap it disables the name field, which ends edit mode because isEditing reads that
 * field's enabled flag.
 */
package unnamed;

class EditDisableCallback implements KeyboardCallback {
    final ContactEditFragment owner;

    EditDisableCallback(ContactEditFragment contactEditFragment) {
        owner = contactEditFragment;
    }

    @Override
    public void onOutsideTap() {
        owner.nameEdit.setEnabled(false);
    }
}
