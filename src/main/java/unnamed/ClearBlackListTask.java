/*
 * Background task that unblocks the blacklist activity's pending number, reached through the
 * activity of a BlackListClickListener.
 */
package unnamed;

import android.os.AsyncTask;

import tj.tcell.client.android.phone.common.ui.userprofile.BlackListActivity;

class ClearBlackListTask extends AsyncTask
{
    ClearBlackListTask(BlackListClickListener blackListOwner)
    {
        owner = blackListOwner;
    }

    /**
     * Does nothing beyond the base call; nothing here updates the list or closes a dialog.
     */
    protected void finishTask(Void result)
    {
        super.onPostExecute(result);
    }

    /**
     * The number is read on the worker thread when the task runs, not when the task is created.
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

    final BlackListClickListener owner;
}
