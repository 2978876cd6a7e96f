/*
 * Last step of the reload chain. The background step returns at once, and on the main thread the
 * buddy list is synced through BuddyManager.syncBuddyList, but only while RegistrationManager
 * reports REGISTERED.
 */
package unnamed;

import android.os.AsyncTask;

import org.pjsip.pjsua.pjsua;

import tj.tcell.client.android.common.src.contacts.phonecontacts.PhoneContactUpdateListenerService;

public class ContactRefreshTask extends AsyncTask<Void, Void, Void> {

    final PhoneContactUpdateListenerService service;

    ContactRefreshTask(PhoneContactUpdateListenerService service) {
        this.service = service;
    }

    protected Void doInBackground(Void... params) {
        return refreshContacts(params);
    }

    protected void onPostExecute(Void result) {
        onRefreshFinished(result);
    }

    protected Void refreshContacts(Void... voids) {

        return null;
    }

    protected void onRefreshFinished(Void result) {
        super.onPostExecute(result);

        // When not registered, the sync is skipped for this run.
        if (RegistrationManager.registrationState == RegistrationState.REGISTERED) {
            AppLog.i("Test", ">> Test progress in contact loading...");
            BuddyManager.syncBuddyList(pjsua.g);
        }
    }
}
