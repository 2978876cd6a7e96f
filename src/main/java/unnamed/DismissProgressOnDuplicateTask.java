/*
 * Posted for status 2 by ResumeActivationReceiver; it dismisses the fragment's progress dialog if
 * set and logs an IllegalArgumentException, without nulling the field.
 */
package unnamed;

class DismissProgressOnDuplicateTask implements Runnable{
	final ResumeActivationReceiver receiv3r;
	
	
	DismissProgressOnDuplicateTask(ResumeActivationReceiver why){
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
