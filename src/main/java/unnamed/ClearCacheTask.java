/*
 * Runs ContactManager2.loadContactPhotos off the UI thread. When that finishes, it calls
 * refreshContent on the held contact list activity, back on the UI thread, so the list shows the
 * result.
 */
package unnamed;

import android.os.AsyncTask;

import tj.tcell.client.android.phone.common.ui.contacts.ContactListActivity;

public class ClearCacheTask extends AsyncTask<Void, Void, Void> {

   final ContactListActivity activity;

   public ClearCacheTask(ContactListActivity contactListActivity) {
      activity = contactListActivity;
   }

   @Override
   protected Void doInBackground(Void... params) {
      ContactManager2.loadContactPhotos();
      return null;
   }

   @Override
   protected void onPostExecute(Void result) {
      super.onPostExecute(result);

      activity.refreshContent();

   }
}
