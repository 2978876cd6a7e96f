/*
 * Runs on the UI thread in the status-1 finalize chain to reset the progress dialog's message to
 * the wait string; progressDialog must be non-null.
 */
package unnamed;

import tj.tcell.client.android.phone.chigap.R;

class SetProgressMessageTask implements Runnable{
	final ResumeActivationReceiver receiv3r;
	
	
	SetProgressMessageTask(ResumeActivationReceiver why){
		receiv3r=why;
	}
	
	@Override
	public void run() {
		receiv3r.fragment.progressDialog.setMessage(receiv3r.fragment.getResources().getString(R.string.progressWait));
		return;
	}
}
