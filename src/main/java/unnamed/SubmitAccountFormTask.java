/*
 * Passes the account id, name and token it was built with, together with everything entered on the
 * form, to the fragment's stepListener to open step two.
 */
package unnamed;

class SubmitAccountFormTask
    implements Runnable
{

    SubmitAccountFormTask(AccountCreationReceiver accountcreationreceiver, String id, String name, String token)
    {
        super();
        receiver = accountcreationreceiver;
        accountId = id;
        accountName = name;
        accountToken = token;
    }

    @Override
    public void run()
    {
        // Field texts are read when run executes, so edits made up to that moment are included.
        // frontPhotoUri is dereferenced directly and must be set, while a null backPhotoUri is
        // sent as an empty string. Both photo byte arrays pass as they stand and may be null, and
        // the last argument is always false.
        receiver.signupFragment.stepListener.showStepTwoWithImages(accountId, accountName, accountToken, receiver.signupFragment.tcellNoField.getText().toString(), receiver.signupFragment.nameField.getText().toString(), receiver.signupFragment.surnameField.getText().toString(), receiver.signupFragment.passportNoField.getText().toString(), receiver.signupFragment.birthDateField.getText().toString(), receiver.signupFragment.emailField.getText().toString(), receiver.signupFragment.selectedPassportTypeCode(), receiver.signupFragment.frontPhotoBytes, receiver.signupFragment.backPhotoBytes, receiver.signupFragment.frontPhotoUri.toString(), receiver.signupFragment.backPhotoUri != null ? receiver.signupFragment.backPhotoUri.toString() : "", false);
    }

    final String accountId;
    final String accountName;
    final String accountToken;
    final AccountCreationReceiver receiver;
}
