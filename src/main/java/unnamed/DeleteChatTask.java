/*
 * Background task launched by StartTaskProgressListener. It calls BuddyManager.unblockContact with
 * the chat id that listener was built with.
 */
package unnamed;

import android.os.AsyncTask;

class DeleteChatTask extends AsyncTask
{
    final StartTaskProgressListener owner;

    DeleteChatTask(StartTaskProgressListener starttaskprogresslistener)
    {
        super();
        owner = starttaskprogresslistener;
    }

    protected void finishTask(Void void1)
    {
        super.onPostExecute(void1);
    }

    protected Void deleteChat(Void... avoid)
    {
        // The chat id is read from the owner when the task runs, not copied into the task.
        BuddyManager.unblockContact(owner.chatId);
        return null;
    }

    protected Object doInBackground(Object aobj[])
    {
        return deleteChat((Void[])aobj);
    }

    protected void onPostExecute(Object obj)
    {
        finishTask((Void) obj);
    }
}
