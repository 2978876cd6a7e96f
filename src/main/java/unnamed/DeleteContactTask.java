/*
 * Started by DeleteContactClickListener. doInBackground calls BuddyManager.unblockContact with the
 * listener's contactId off the UI thread. Afterwards, onPostExecute runs on the UI thread and
 * dismisses ContactListActivity's shared progress dialog if one is set. Because the class extends
 * raw AsyncTask, the Object-typed overrides cast and forward to the Void-typed overloads.
 */
package unnamed;

import android.os.AsyncTask;

import tj.tcell.client.android.phone.common.ui.contacts.ContactListActivity;

class DeleteContactTask extends AsyncTask
{

    @Override
    protected Object doInBackground(Object aobj[])
    {
        return doInBackground((Void[])aobj);
    }

    @Override
    protected void onPostExecute(Object obj)
    {
        onPostExecute((Void)obj);
    }

    protected void onPostExecute(Void void1)
    {
        super.onPostExecute(void1);
        // The null check avoids a NullPointerException when no shared progress dialog is set at
        // the time the task ends.
        if(ContactListActivity.getProgressDialog() != null)
            ContactListActivity.getProgressDialog().dismiss();
    }

    protected Void doInBackground(Void avoid[])
    {
        // The id is read through the parent listener, set once in its constructor.
        BuddyManager.unblockContact(parent.contactId);
        return null;
    }

    final DeleteContactClickListener parent;

    DeleteContactTask(DeleteContactClickListener deletecontactclicklistener)
    {
        parent = deletecontactclicklistener;
    }
}
