/*
 * Background step of the sync that StartSyncClickListener starts. It starts a separate thread
 * running SyncItemRunnable for each entry of the activity's currentEntry. Then, on the UI thread,
 * it posts message 0 to the activity's handler after 20 seconds.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Message;

import java.util.ArrayList;

import tj.tcell.client.android.phone.common.ui.contacts.ContactListActivity;

class ThreadedSyncTask extends AsyncTask<Void, Void, Void> {

   final StartSyncClickListener owner;

   ThreadedSyncTask(StartSyncClickListener listener) {
      owner = listener;
   }

   @Override
   protected Void doInBackground(Void... params) {

      // A null currentEntry skips the work, but the delayed message is still sent.
      final Contact entry = owner.owner.activity.currentEntry;
      if (entry != null) {
         try {
            final ArrayList<Buddy> allEntries = entry.getAllEntries();

            // The threads are started but not joined, so onPostExecute can run before they finish.
            // The 20000 ms delay counts from that point.
            for (Buddy buddy : allEntries) {
               final Thread t = new Thread(new SyncItemRunnable(this, buddy));
               t.start();
            }
         } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
         }
      }

      return null;
   }

   @Override
   protected void onPostExecute(Void result) {
      super.onPostExecute(result);
      Message m = new Message();
      m.what = 0;
      ContactListActivity.getHandler(owner.owner.activity).sendMessageDelayed(m, 20000);
   }
}
