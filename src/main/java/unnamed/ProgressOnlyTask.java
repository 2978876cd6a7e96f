/*
 * Background half of ProgressOnlyClickListener: it calls BuddyManager.unblockContact with the
 * owning listener's activity contactId off the UI thread. onPostExecute only defers to the base
 * class.
 */
package unnamed;

import android.os.AsyncTask;

class ProgressOnlyTask extends AsyncTask<Void, Void, Void>
{

    final ProgressOnlyClickListener owner;


    ProgressOnlyTask(ProgressOnlyClickListener progressOnlyClickListener)
    {
        owner = progressOnlyClickListener;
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
