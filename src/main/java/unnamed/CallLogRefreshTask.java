/*
 * Background task started by StartProgressDialogListener: off the UI thread it unblocks the phone
 * number of the call selected in the recent-calls list, and does nothing when no call is selected.
 */
package unnamed;

import android.os.AsyncTask;

import tj.tcell.client.android.phone.common.ui.call.history.RecentCallsListActivity;

class CallLogRefreshTask extends AsyncTask<Void, Void, Void> {
    final StartProgressDialogListener owner;

    CallLogRefreshTask(StartProgressDialogListener owner) {
        this.owner = owner;
    }

    @Override
    protected Void doInBackground(Void... args) {
        // If a call is selected, then unblock it.
        if (RecentCallsListActivity.getSelectedCall(owner.host.listActivity) != null)
            BuddyManager.unblockContact(RecentCallsListActivity.getSelectedCall(owner.host.listActivity).getPhoneNumber());
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Only defers to the base class, so nothing further happens on the UI thread after the
        // unblock.
        super.onPostExecute(result);
    }
}
