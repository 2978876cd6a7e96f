/*
 * Background half of ProgressDialogRetryListener: it calls BuddyManager.unblockContact with the
 * owning listener's activity contactId off the UI thread. onPostExecute adds nothing to the base
 * class.
 */
package unnamed;

import android.os.AsyncTask;

class ProgressDialogRetryTask extends AsyncTask<Void, Void, Void>
{

    final ProgressDialogRetryListener owner;


    ProgressDialogRetryTask(ProgressDialogRetryListener progressDialogRetryListener)
    {
        owner = progressDialogRetryListener;
    }


    @Override
    protected Void doInBackground(Void... params)
    {
        BuddyManager.unblockContact(owner.activity.contactId);
        return null;
    }


    @Override
    protected void onPostExecute(Void result)
    {
        super.onPostExecute(result);
    }
}
