/*
 * Background half of ProgressAsyncClickListener: it calls BuddyManager.unblockContact with the
 * owning listener's activity contactId off the UI thread. onPostExecute only defers to the base
 * class.
 */
package unnamed;

import android.os.AsyncTask;

class ProgressAsyncTask extends AsyncTask<Void, Void, Void>
{

    final ProgressAsyncClickListener owner;


    ProgressAsyncTask(ProgressAsyncClickListener progressAsyncClickListener)
    {
        owner = progressAsyncClickListener;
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
