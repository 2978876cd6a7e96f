/*
 * Loads contacts and starts the background task off the main thread, then broadcasts that the
 * contact list is downloaded and wakes every thread waiting on AppStarter.initLock.
 */
package unnamed;

import android.os.AsyncTask;

final class InitTask extends AsyncTask<Void, Void, Void> {
	@Override
	protected Void doInBackground(Void... params) {
		ContactManager2.loadContacts();
		Utils.startBackgroundTask();
		return null;
	}
	@Override
    protected void onPostExecute(Void result) {
		Utils.sendBroadcastAction(ContactManager2.ACTION_CONTACT_LIST_DOWNLOADED);
        synchronized(AppStarter.initLock) {
        	AppStarter.initLock.notifyAll();
        }
	}
}
