/*
 * Loads a contact from a content URI on a background thread, then on the main thread starts an
 * async group fetch for it and clears ContactManager2.loading. The contact field carries the
 * result from doInBackground to onPostExecute.
 */
package unnamed;

import android.net.Uri;
import android.os.AsyncTask;

import tj.tcell.client.android.phone.common.ui.call.history.RecentCallsListActivity;

public class ContactLoadTask2 extends AsyncTask<Uri, Void, Void> {
    final RecentCallsListActivity activity;
    Contact contact = null;

    public ContactLoadTask2(RecentCallsListActivity activity) {
        this.activity = activity;
    }

    protected Void doInBackground(Uri... params) {
        // Only the first URI is read; any further arguments are ignored.
        Uri contactUri = params[0];

        ContactManager2.fetchContactFromPhone(contactUri);

        contact = ContactManager2.fetchContactFromPhone(contactUri);

        return null;
    }

    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        if (contact != null) {
            BuddyManager.fetchGroupAsync(contact);
        }

        // Cleared whether or not a contact was found, so loading never stays set after the task
        // finishes.
        ContactManager2.loading = false;
    }
}
