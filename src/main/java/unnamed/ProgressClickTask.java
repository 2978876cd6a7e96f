/*
 * Background half of ProgressClickListener: it calls BuddyManager.blockContact with the owning
 * listener's activity contactId off the UI thread. onPostExecute only defers to the base class.
 */
package unnamed;

import android.os.AsyncTask;

class ProgressClickTask extends AsyncTask<Void, Void, Void>
{

    final ProgressClickListener owner;


    ProgressClickTask(ProgressClickListener progressClickListener)
    {
        owner = progressClickListener;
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
