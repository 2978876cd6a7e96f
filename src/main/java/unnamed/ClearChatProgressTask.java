/*
 * Background task started by ShowProgressClickListener. It calls BuddyManager.unblockContact with
 * the contact id taken from the listener's IMSettingsActivity.
 */
package unnamed;

import android.os.AsyncTask;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMSettingsActivity;

class ClearChatProgressTask extends AsyncTask
{
    final ShowProgressClickListener owner;

    ClearChatProgressTask(ShowProgressClickListener showprogressclicklistener)
    {
        super();
        owner = showprogressclicklistener;
    }

    protected void finishTask(Void void1)
    {
        // Defers to the default onPostExecute.
        super.onPostExecute(void1);
    }

    protected Void clearChat(Void... avoid)
    {
        BuddyManager.unblockContact(IMSettingsActivity.getContactId(owner.activity));
        return null;
    }

    protected Object doInBackground(Object aobj[])
    {
        // Bridges the raw AsyncTask signature. The cast holds because the task is started with a
        // Void array.
        return clearChat((Void[])aobj);
    }

    protected void onPostExecute(Object obj)
    {
        finishTask((Void) obj);
    }
}
