/*
 * Reads a contact from the phone in the background, using the first Uri given to execute. On the
 * UI thread, it passes any contact found to BuddyManager.fetchGroupAsync. The contact field
 * carries the result: doInBackground writes it and onPostExecute reads it.
 */
package unnamed;

import android.net.Uri;
import android.os.AsyncTask;

import tj.tcell.client.android.phone.common.ui.contacts.ContactListActivity;

public class LoadContactTask extends AsyncTask<Uri, Void, Void> {

   final ContactListActivity activity;
   Contact contact = null;

   private LoadContactTask(ContactListActivity contactListActivity) {
      activity = contactListActivity;
   }

   // The marker argument is ignored; it only selects this accessible constructor.
   public LoadContactTask(ContactListActivity contactListActivity, AccessMarker marker) {
      this(contactListActivity);
   }

   @Override
   protected Void doInBackground(Uri... params) {

      // Only params[0] is read. Calling execute with no Uri throws ArrayIndexOutOfBoundsException
      // on the background thread.
      final Uri uri = params[0];
      ContactManager2.fetchContactFromPhone(uri);

      contact = ContactManager2.fetchContactFromPhone(uri);
      return null;
   }

   @Override
   protected void onPostExecute(Void result) {
      super.onPostExecute(result);

      // A null contact skips the group fetch.
      if (contact != null) {

         BuddyManager.fetchGroupAsync(contact);
      }
   }
}
