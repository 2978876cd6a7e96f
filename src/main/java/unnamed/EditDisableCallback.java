package unnamed;

class EditDisableCallback implements KeyboardCallback {
    final ContactEditFragment owner;

    EditDisableCallback(ContactEditFragment contactEditFragment) {
        owner = contactEditFragment;
    }

    @Override
    public void disableEditing() {
        // Leaves edit mode by disabling nameEdit, which isEditing reads back.
        owner.nameEdit.setEnabled(false);
    }
}
