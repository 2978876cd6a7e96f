/*
 * Reloads contacts after a change has been detected. The background step runs
 * ContactManager2.loadContacts and then Utils.startBackgroundTask. The main-thread step broadcasts
 * ACTION_CONTACT_LIST_DOWNLOADED and then starts a ContactRefreshTask, so the broadcast goes out
 * before the refresh begins.
 */
package unnamed;

import android.os.AsyncTask;

import java.util.concurrent.RejectedExecutionException;

import tj.tcell.client.android.common.src.contacts.phonecontacts.PhoneContactUpdateListenerService;

public class ContactLoadTask extends AsyncTask<Void, Void, Void> {

    final PhoneContactUpdateListenerService service;

    ContactLoadTask(PhoneContactUpdateListenerService service) {
        this.service = service;
    }


    protected Void doInBackground(Void... params) {
        return loadContactsInBackground(params);
    }

    protected void onPostExecute(Void result) {
        onLoadFinished(result);
    }

    protected Void loadContactsInBackground(Void... voids) {
        ContactManager2.loadContacts();
        Utils.startBackgroundTask();
        return null;
    }

    protected void onLoadFinished(Void result) {
        super.onPostExecute(result);
        Utils.sendBroadcastAction(ContactManager2.ACTION_CONTACT_LIST_DOWNLOADED);
        try {
            new ContactRefreshTask(service).execute();
        } catch (RejectedExecutionException e) {
            e.printStackTrace();
        }
    }
}
