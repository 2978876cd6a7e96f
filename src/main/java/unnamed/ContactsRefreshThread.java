/*
 * Reloads the call history with the given flags on its own thread, then tells the activity's
 * adapter that the data changed.
 */
package unnamed;

import tj.tcell.client.android.phone.common.ui.call.history.RecentCallsListActivity;

public class ContactsRefreshThread extends Thread {

    final RecentCallsListActivity activity;
    final boolean[] flags;

    public ContactsRefreshThread(RecentCallsListActivity activity, boolean[] flags) {
        super();
        this.activity = activity;
        this.flags = flags;
    }

    @Override
    public void run() {
        CallHistoryManager.reloadCallHistory(flags);

        // notifyDataSetChanged is invoked on this worker thread, not on the UI thread.
        RecentCallsListActivity.getAdapter(activity).notifyDataSetChanged();
    }
}
