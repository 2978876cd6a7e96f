/*
 * Passes a status 1 activation response to the host's StepTwoCallback, adding the phone number
 * read from the step-one field when run and a true flag.
 */
package unnamed;

class ActivationResultRunnable implements Runnable
{
	final AccountCreationReceiver receiver;
	final String value1;
	final String value2;
	final String value3;

	ActivationResultRunnable(AccountCreationReceiver receiver, String value1, String value2, String value3)
	{
		this.receiver = receiver;
		this.value1 = value1;
		this.value2 = value2;
		this.value3 = value3;
	}

	public void run() {
		String phoneNumber = this.receiver.fragment.phoneNumberField.getText().toString();
		this.receiver.fragment.listener.onActivationResult(this.value1, this.value2, this.value3, phoneNumber, true);
	}
}
