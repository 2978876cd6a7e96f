/*
 * Thread that logs its entry, signs out, waits about two seconds, then dismisses the activity's
 * dialog and removes dialog 4; an interrupt only cuts the wait short, since it is printed and the
 * remaining steps continue.
 */
package unnamed;

import tj.tcell.client.android.phone.common.ui.call.history.RecentCallsListActivity;

public class UnregisterWaitThread extends Thread {

    final RecentCallsListActivity activity;

    UnregisterWaitThread(RecentCallsListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        RecentCallsListActivity.logEvent("UnregisterThread", "entered");
        RegistrationManager.signOut();
        try {
            sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        RecentCallsListActivity.getDialog(activity).dismiss();
        activity.removeDialog(4);
    }
}
