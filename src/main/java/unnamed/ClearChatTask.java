/*
 * Background task owned by ClearChatListener. doInBackground delegates to runTask, which unblocks
 * the owning activity's current contact through BuddyManager, and onPostExecute only passes
 * through to the base method.
 */
package unnamed;

import android.os.AsyncTask;

class ClearChatTask extends AsyncTask<Void, Void, Void> {

	final ClearChatListener owner;

	ClearChatTask(ClearChatListener owner) {
		this.owner = owner;
	}

	@Override
	protected void onPostExecute(Void result) {
		showResult(result);
	}

	protected void showResult(Void result) {
		super.onPostExecute(result);
	}

	@Override
	protected Void doInBackground(Void... params) {
		return runTask(params);
	}

	protected Void runTask(Void... arg0) {
		BuddyManager.unblockContact(owner.activity.contactId);
		return null;
	}
}
