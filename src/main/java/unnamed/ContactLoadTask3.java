/*
 * Runs the LookupTask block or unblock pass for a ContactEditFragment and shows a cancelable
 * progress dialog, which it stores in the fragment's dataListener field. Cancelling that dialog
 * goes to TaskCancelListener, and when the task is cancelled the fragment's buttons are refreshed.
 */
package unnamed;

class ContactLoadTask3 extends LookupTask {

    final ContactEditFragment owner;

    ContactLoadTask3(ContactEditFragment owner, boolean flag, Contact contact)
    {
        super(flag, contact);
        this.owner = owner;
    }

    protected void onPostExecute(Void obj)
    {
        postExecuteResult(obj);
    }

    protected void onPreExecute()
    {
        super.onPreExecute();
        // A dialog left over from an earlier run is dismissed before it is replaced, so only one
        // is shown.
        if(owner.dataListener != null)
            owner.dataListener.dismiss();
        owner.dataListener = new TitleMessageDialog(owner.getActivity(), "", owner.getString(StringIds.progressMessage));
        owner.dataListener.setCancelable(true);
        owner.dataListener.setOnCancelListener(new TaskCancelListener(this));
        owner.dataListener.show();
    }

    protected void onCancelled()
    {
        super.onCancelled();
        owner.updateButtons();
    }

    protected void postExecuteResult(Void void1)
    {
        super.onPostExecute(void1);
    }
}
