package unnamed;

import android.net.Uri;
import android.os.AsyncTask;

import tj.tcell.client.android.phone.common.ui.call.history.CallDetailActivity;

/**
 * Reads the contact just saved by the contacts editor (params[0]) into ContactManager2 in the
 * background, then starts the group fetch and reloads the call details on the UI thread.
 */
public class AddContactTask extends AsyncTask<Uri, Void, Void> {
    final CallDetailActivity activity;
    Contact contact = null;

    private AddContactTask(CallDetailActivity activity) {
        this.activity = activity;
    }

    // The marker argument is ignored; it only selects this accessible constructor.
    public AddContactTask(CallDetailActivity activity, AccessMarker marker) {
        this(activity);
    }

    @Override
    protected Void doInBackground(Uri... params) {
        // Only the first Uri is read.
        contact = ContactManager2.fetchContactFromPhone(params[0]);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // A null result skips the group fetch.
        if (contact != null) {
            BuddyManager.fetchGroupAsync(contact);
        }
        CallDetailActivity.loadDetails(activity);
    }
}
