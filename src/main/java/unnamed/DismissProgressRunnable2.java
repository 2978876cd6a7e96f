/*
 * Closes and clears the static progress dialog of ResetPasswordFragment;
 * ResetPasswordResultReceiver posts this before handling each result broadcast that carries an
 * action.
 */
package unnamed;

class DismissProgressRunnable2 implements Runnable {
	final ResetPasswordResultReceiver receiver;

	DismissProgressRunnable2(ResetPasswordResultReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void run() {
		if(ResetPasswordFragment.progressDialog != null) {
			try {
				ResetPasswordFragment.progressDialog.dismiss();
			} 
			catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		ResetPasswordFragment.progressDialog = null;
	}
}
