package unnamed;

class DismissProgressRunnable implements Runnable
{
	final AccountCreationReceiver receiver;

	DismissProgressRunnable(AccountCreationReceiver receiver)
	{
		this.receiver = receiver;
	}

	public void run()
	{
		if (AccountStepOneFragment.progressDialog != null) {
			try {
				AccountStepOneFragment.progressDialog.dismiss();
			} catch (IllegalArgumentException ex) {
				ex.printStackTrace();
			}
		}

		AccountStepOneFragment.progressDialog = null;
	}
}
