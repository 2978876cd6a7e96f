/*
 * Checks in the background for phone-book changes; ContactChangeObserver starts it. doInBackground
 * serializes the contacts in the first entry of ContactManager2's snapshot and compares the text
 * with the records from Utils.readSortedRecords. onPostExecute runs on the main thread and starts
 * a ContactLoadTask only when the two differ. pendingId and contactCount keep the snapshot key and
 * the contact count seen by the last check.
 */
package unnamed;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import tj.tcell.client.android.common.src.contacts.phonecontacts.PhoneContactUpdateListenerService;

public class ContactChangeCheckTask extends AsyncTask<Void, Void, Boolean> {
    int pendingId = 0;
    int contactCount = 0;
    final PhoneContactUpdateListenerService service;

    ContactChangeCheckTask(PhoneContactUpdateListenerService service) {
        this.service = service;
    }


    protected Boolean doInBackground(Void... params) {
        return checkForChanges(params);
    }

    protected void onPostExecute(Boolean hasChanges) {
        onChangeChecked(hasChanges);
    }

    protected Boolean checkForChanges(Void... voids) {
        boolean hasChanges = false;
        if (ContactManager2.contactsById != null) {
            this.contactCount = ContactManager2.contactsById.size();

            // A null snapshot leaves nothing to compare, so no reload is triggered.
            if (ContactManager2.loadContactsSnapshot() == null) return false;

            Map.Entry<Integer, ArrayList<Contact>> pendingEntry = null;

            // Only the first entry that the map's iteration yields is compared; any other entries
            // are ignored.
            for (Map.Entry<Integer, ArrayList<Contact>> entrySet : ContactManager2.loadContactsSnapshot().entrySet()) {
                pendingEntry = entrySet;
                break;
            }

            if (pendingEntry == null) return hasChanges;

            this.pendingId = pendingEntry.getKey();
            ArrayList<Contact> pendingContacts = pendingEntry.getValue();
            if (pendingContacts == null) return hasChanges;

            try {
                String strPending;
                String strToCheck;
                strPending = new String(Utils.serializeList(pendingContacts));
                strToCheck = "";
                // With no stored records, the comparison is against an empty string, so any
                // non-empty serialization of the pending contacts counts as a change.
                if (Utils.readSortedRecords() != null) {
                    strToCheck = new String(Utils.readSortedRecords());
                }
                if (strPending == null || strToCheck == null) {
                    return hasChanges;
                }
                hasChanges = !strPending.equals(strToCheck);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return hasChanges;
    }

    protected void onChangeChecked(Boolean hasChanges) {
        super.onPostExecute(hasChanges);
        if (hasChanges) {
            try {
                new ContactLoadTask(service).execute();
            } catch (RejectedExecutionException e) {
                e.printStackTrace();
            }
        }
    }
}
