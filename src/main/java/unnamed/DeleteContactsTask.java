/*
 * Started by ConfirmDeleteClickListener. doInBackground takes the activity's currentEntry and
 * starts a separate thread running DeleteContactRunnable for each entry from getAllEntries. It
 * returns without waiting for those threads, so onPostExecute runs as soon as they are launched.
 * onPostExecute then posts a message with what = 0 to the activity's handler, due 20 seconds
 * later.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Message;

import java.util.Iterator;

import tj.tcell.client.android.phone.common.ui.contacts.ContactListActivity;

class DeleteContactsTask extends AsyncTask
{

    @Override
    protected Object doInBackground(Object aobj[])
    {
        return doInBackground((Void[])aobj);
    }

    @Override
    protected void onPostExecute(Object obj)
    {
        onPostExecute((Void)obj);
    }

    protected void onPostExecute(Void void1)
    {
        super.onPostExecute(void1);
        Message message = new Message();
        message.what = 0;
        // Posted on the UI thread after launch, not after the per-entry threads finish. Those
        // threads may still be running when this message is queued.
        ContactListActivity.getHandler(parent.outer.activity).sendMessageDelayed(message, 20000L);
    }

    protected Void doInBackground(Void avoid[])
    {
        Contact group = parent.outer.activity.currentEntry;
        // With no current entry, no threads start; the task still completes and the delayed
        // message is still posted.
        if(group != null)
        {
            for(Iterator iterator = group.getAllEntries().iterator(); iterator.hasNext();)
            {
                // One new thread per entry and none is joined. Three entries start three threads
                // that run in parallel with no set order.
                Buddy buddy = (Buddy)iterator.next();
                (new Thread(new DeleteContactRunnable(DeleteContactsTask.this, buddy))).start();
            }

        }
        return null;
    }

    final ConfirmDeleteClickListener parent;

    DeleteContactsTask(ConfirmDeleteClickListener confirmdeleteclicklistener)
    {
        parent = confirmdeleteclicklistener;
    }
}
