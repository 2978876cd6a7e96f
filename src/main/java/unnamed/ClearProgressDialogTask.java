/*
 * ResendPincodeReceiver posts this runnable; it dismisses the fragment's progress dialog, logs an
 * IllegalArgumentException from dismiss, then nulls the field so later null checks skip it.
 */
package unnamed;

class ClearProgressDialogTask implements Runnable{
	final ResendPincodeReceiver receiv3r;
	
	ClearProgressDialogTask(ResendPincodeReceiver why){
		receiv3r = why;
	}
	
	@Override
	public void run() {
		if (receiv3r.fragment.progressDialog != null) {
			try {
				receiv3r.fragment.progressDialog.dismiss();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		receiv3r.fragment.progressDialog = null;
		return;
	}
}
