/*
 * Background half of ProgressDialogOkListener: it calls BuddyManager.blockContact with the owning
 * listener's activity contactId off the UI thread. onPostExecute adds nothing to the base class.
 */
package unnamed;

import android.os.AsyncTask;

class ProgressDialogOkTask extends AsyncTask<Void, Void, Void>
{

    final ProgressDialogOkListener owner;


    ProgressDialogOkTask(ProgressDialogOkListener progressDialogOkListener)
    {
        owner = progressDialogOkListener;
    }


    @Override
    protected Void doInBackground(Void... params)
    {
        BuddyManager.blockContact(owner.activity.contactId);
        return null;
    }


    @Override
    protected void onPostExecute(Void result)
    {
        super.onPostExecute(result);
    }
}
