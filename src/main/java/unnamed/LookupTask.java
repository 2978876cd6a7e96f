/*
 * On a background thread, blocks or unblocks through BuddyManager each entry of a Contact by its
 * URI, choosing which by the addMode flag given at construction.
 */
package unnamed;

import android.os.AsyncTask;

public class LookupTask extends AsyncTask<Void, Void, Void> {


    private boolean addMode = false;
    private Contact items;

    protected Void doInBackground(Void... deletedUris)
    {
        return runUpdates(deletedUris);
    }

    public LookupTask(boolean addMode, Contact e) {
        this.addMode = addMode;
        this.items = e;
    }

    protected Void runUpdates(Void... unused) {
        // A null contact makes the task do nothing.
        if (items == null) {
            return null;
        }
        for (Buddy contact : items.getAllEntries()) {
            if (addMode) {
                BuddyManager.blockContact(contact.getUri());
            } else {
                BuddyManager.unblockContact(contact.getUri());
            }
        }
        return null;
    }
}
