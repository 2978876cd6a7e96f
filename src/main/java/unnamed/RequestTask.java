/*
 * Runs the unblock request for ProgressDialogClickListener on a background thread. If the list
 * activity has a selected call, that call's phone number is passed to BuddyManager.unblockContact.
 * onPostExecute adds nothing beyond the superclass; the spinner is closed by RecentCallsReceiver
 * or by the timeout in RecentCallsHandler.
 */
package unnamed;

import android.os.AsyncTask;

import tj.tcell.client.android.phone.common.ui.call.history.RecentCallsListActivity;

class RequestTask extends AsyncTask<Void, Void, Void> {
	final ProgressDialogClickListener owner;

	RequestTask(final ProgressDialogClickListener listener) {
		super();

		this.owner = listener;
	}

	@Override
	protected Void doInBackground(final Void... params) {
		// With no selected call, the task does nothing, and the spinner waits for the timeout.
		if (RecentCallsListActivity.getSelectedCall(owner.owner.listActivity) != null) {
			BuddyManager.unblockContact(RecentCallsListActivity.getSelectedCall(owner.owner.listActivity).getPhoneNumber());
		}

		return null;
	}

	@Override
	protected void onPostExecute(final Void result) {
		super.onPostExecute(result);
	}
}
