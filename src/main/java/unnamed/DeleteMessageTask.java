/*
 * Does DeleteMessageListener's work. In the background it removes dialog 20 and unblocks the
 * contact named by the listener's text; back on the UI thread it dismisses the static spinner and
 * calls startCallActionForOf with the stored index and text.
 */
package unnamed;

import android.os.AsyncTask;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

class DeleteMessageTask extends AsyncTask<Void, Void, Void> {

	final DeleteMessageListener owner;

	DeleteMessageTask(DeleteMessageListener owner) {
		this.owner = owner;
	}

	@Override
	protected void onPostExecute(Void result) {
		showResult(result);
	}

	protected void showResult(Void result) {
		super.onPostExecute(result);

		// sendingDialog is static and may be null here, so it is dismissed only when set.
		if (IMActivity.sendingDialog != null) {
			IMActivity.sendingDialog.dismiss();
		}

		IMActivity.startCallActionForOf(owner.activity, owner.msgIndex, owner.text);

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
