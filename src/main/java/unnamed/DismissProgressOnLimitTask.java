/*
 * Posted for status 7 before the dialog of that status is shown; dismisses the progress dialog if
 * set and logs an IllegalArgumentException.
 */
package unnamed;

class DismissProgressOnLimitTask implements Runnable{
	final ResumeActivationReceiver receiv3r;
	
	
	DismissProgressOnLimitTask(ResumeActivationReceiver why){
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
