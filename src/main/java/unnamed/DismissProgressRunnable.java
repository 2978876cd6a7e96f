package unnamed;

/**
 * Closes the progress dialog of the account creation step one, or, when built with the finalize
 * result receiver, the step-two fragment's progress dialog.
 */
class DismissProgressRunnable implements Runnable
{
	final AccountCreationReceiver receiver;

	DismissProgressRunnable(AccountCreationReceiver receiver)
	{
		this.receiver = receiver;
		this.finalizeReceiver = null;
	}

	private final FinalizeResultReceiver finalizeReceiver;
	
	
	DismissProgressRunnable(FinalizeResultReceiver _outer) {
		finalizeReceiver = _outer;
		this.receiver = null;
	}

	public void run()
	{
		if (finalizeReceiver != null) {
			runForFinalize();
			return;
		}
		if (AccountStepOneFragment.progressDialog != null) {
			try {
				AccountStepOneFragment.progressDialog.dismiss();
			} catch (IllegalArgumentException ex) {
				ex.printStackTrace();
			}
		}

		AccountStepOneFragment.progressDialog = null;
	}

	private void runForFinalize() {
		if (finalizeReceiver.outerFragment.progressDialog != null) {
			try {
				finalizeReceiver.outerFragment.progressDialog.dismiss();
			}
			
			catch (IllegalArgumentException ex) {
				ex.printStackTrace();
			}
		}
	}
}
