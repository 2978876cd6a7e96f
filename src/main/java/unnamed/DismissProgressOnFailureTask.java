/*
 * Posted when the HTTP result code isn't 200; dismisses the progress dialog if set, logging an
 * IllegalArgumentException, and keeps the field's reference.
 */
package unnamed;

class DismissProgressOnFailureTask implements Runnable{
	final ResumeActivationReceiver receiv3r;
	
	
	DismissProgressOnFailureTask(ResumeActivationReceiver why){
		receiv3r=why;
	}
	
	@Override
	public void run() {
		if(receiv3r.fragment.progressDialog != null)
		{
			try
			{
				receiv3r.fragment.progressDialog.dismiss();
			}
			catch(IllegalArgumentException e)
			{
				e.printStackTrace();
			}
		}
		return;
	}
}
