/*
 * Forwards a successful step-one response to the host listener: code as the type, an empty title,
 * detail as the message, the current phone text, and upgrade false.
 */
package unnamed;

class ProceedToStepTwoRunnable implements Runnable {
	final ResetPasswordResultReceiver receiver;
	final String code;
	final String detail;

	ProceedToStepTwoRunnable(ResetPasswordResultReceiver receiver, String code, String detail) {
		this.receiver = receiver;
		this.code = code;
		this.detail = detail;
	}

	@Override
	public void run() {
		receiver.fragment.listener.onStepOneCompleted(code, "", detail, receiver.fragment.phoneEditText.getText().toString(), false);
	}
}
