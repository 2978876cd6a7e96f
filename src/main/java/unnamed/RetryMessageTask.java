/*
 * Does RetryMessageListener's work. In the background it removes dialog 20 and unblocks the
 * contact named by the listener's text; on the UI thread it then calls startCallActionForOf with
 * the stored index and text.
 */
package unnamed;

import android.os.AsyncTask;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

class RetryMessageTask extends AsyncTask<Void, Void, Void> {

	final RetryMessageListener owner;

	RetryMessageTask(RetryMessageListener owner) {
		this.owner = owner;
	}

	@Override
	protected void onPostExecute(Void result) {
		showResult(result);
	}

	protected void showResult(Void result) {
		super.onPostExecute(result);
		IMActivity.startCallActionForOf(owner.activity, owner.index, owner.text);

	}

	@Override
	protected Void doInBackground(Void... params) {
		return runTask(params);
	}

	protected Void runTask(Void... arg0) {
		owner.activity.removeDialog(20);
		BuddyManager.unblockContact(owner.text);
		return null;
	}
}
