/*
 * ResumeActivationReceiver posts this for status 3; it dismisses the fragment's progress dialog if
 * one is set, logs an IllegalArgumentException, and leaves the field's reference in place.
 */
package unnamed;

class DismissProgressOnBlockedTask implements Runnable{
	final ResumeActivationReceiver receiv3r;
	
	
	DismissProgressOnBlockedTask(ResumeActivationReceiver why){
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
