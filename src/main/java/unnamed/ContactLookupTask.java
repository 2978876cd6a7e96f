/*
 * LookupTask subclass that shows a cancelable progress dialog on ContactFragment2 while it runs
 * and clears the screen's loading flag when it is cancelled.
 */
package unnamed;

class ContactLookupTask extends LookupTask {

    final ContactFragment2 screen;

	ContactLookupTask(ContactFragment2 activity,boolean addToBook, Contact contact) {
		super(addToBook, contact);
		this.screen = activity;
		
	}
	
	@Override
    protected void onPreExecute() {
		super.onPreExecute();
        // Any dialog still held in pendingTimer is dismissed before it is replaced, so the old one
        // is not left showing.
        if(screen.pendingTimer != null) {screen.pendingTimer.dismiss();}
        screen.pendingTimer = new TitleMessageDialog(screen.getActivity(), "", screen.getString(StringIds.dV));
        screen.pendingTimer.setCancelable(true);
        // Cancelling the dialog runs ProgressCancelListener2, which cancels screen.loadTask.
        screen.pendingTimer.setOnCancelListener(new ProgressCancelListener2(this));
        screen.pendingTimer.show();
    }
	
	@Override
    protected void onCancelled() {
		super.onCancelled();
    	screen.loading = false;
    }
	
	@Override
    protected void onPostExecute(Void result) {
    	postResult(result);
    }
	
	protected void postResult(Void result){
		super.onPostExecute(result);
	}
}
