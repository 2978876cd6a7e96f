/*
 * Posted for status 0 by ResumeActivationReceiver; dismisses the fragment's progress dialog if
 * set, logs an IllegalArgumentException, and keeps the field's reference.
 */
package unnamed;

class DismissProgressOnSuccessTask implements Runnable{
	final ResumeActivationReceiver receiv3r;
	
	
	DismissProgressOnSuccessTask(ResumeActivationReceiver why){
		receiv3r=why;
	}
	
	@Override
	public void run() {
        if(receiv3r.fragment.progressDialog != null)
        {
        	try{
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
