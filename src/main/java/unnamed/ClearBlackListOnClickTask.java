/*
 * Background task that unblocks the blacklist activity's pending number, reaching the activity
 * through the confirm listener that started it.
 */
package unnamed;

import android.os.AsyncTask;

import tj.tcell.client.android.phone.common.ui.userprofile.BlackListActivity;

class ClearBlackListOnClickTask extends AsyncTask
{
    ClearBlackListOnClickTask(ClearBlackListConfirmListener listener)
    {
        owner = listener;
    }

    /**
     * Does nothing beyond the base call; the progress dialog is not closed here.
     */
    protected void finishTask(Void result)
    {
        super.onPostExecute(result);
    }

    /**
     * Reads the pending number when the worker thread runs, so it uses whatever
     * BlackListItemClickListener stored last.
     */
    protected Void clearBlackList(Void params[])
    {
        BuddyManager.unblockContact(BlackListActivity.getPendingNumber(owner.activity));
        return null;
    }

    @Override
    protected Object doInBackground(Object params[])
    {
        return clearBlackList((Void[])params);
    }

    @Override
    protected void onPostExecute(Object obj)
    {
        finishTask((Void)obj);
    }

    final ClearBlackListConfirmListener owner;
}
