/*
 * Reloads all chat history and ensures the user's own profile in the background, only when
 * presence is enabled.
 */
package unnamed;

import android.os.AsyncTask;

final class SyncTask extends AsyncTask<Void, Void, Void> {
	@Override
	protected Void doInBackground(Void... params) {
		if (AppConfig.presenceEnabled) {
			ImHistoryStore.reloadAllChats();
			BuddyManager.ensureMyProfile();
		}
		return null;
	}
	@Override
    protected void onPostExecute(Void result) {
	}
}
