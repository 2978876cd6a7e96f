/*
 * Posted for every non-null action when skipDetails is set, otherwise for unlisted statuses;
 * dismisses the progress dialog if set and logs an IllegalArgumentException.
 */
package unnamed;

class DismissProgressOnStatusTask implements Runnable{
	final ResumeActivationReceiver receiv3r;
	
	
	DismissProgressOnStatusTask(ResumeActivationReceiver why){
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
