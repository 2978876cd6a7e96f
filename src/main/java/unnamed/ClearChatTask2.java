/*
 * Background task holding a RunTaskDialogListener. It runs BuddyManager.unblockContact for the
 * contact id of that listener's IMSettingsActivity.
 */
package unnamed;

import android.os.AsyncTask;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMSettingsActivity;

class ClearChatTask2 extends AsyncTask
{
    final RunTaskDialogListener owner;

    ClearChatTask2(RunTaskDialogListener runtaskdialoglistener)
    {
        super();
        owner = runtaskdialoglistener;
    }

    protected void finishTask(Void void1)
    {
        super.onPostExecute(void1);
    }

    protected Void clearChat(Void... avoid)
    {
        BuddyManager.unblockContact(IMSettingsActivity.getContactId(owner.activity));
        return null;
    }

    protected Object doInBackground(Object aobj[])
    {
        // The raw AsyncTask signature is bridged to the typed method. Callers must pass a Void[]
        // or the cast fails.
        return clearChat((Void[])aobj);
    }

    protected void onPostExecute(Object obj)
    {
        finishTask((Void) obj);
    }
}
