/*
 * Keeps the black list screen in step with black list, buddy list, subscriber list, registration
 * and app-kill broadcasts. Update success and update failure both close the shared progress
 * dialog. When the adapter's itemClicked flag is set, they also clear it and show a toast with the
 * outcome. Success, list-download and registration broadcasts reload the list. Registration
 * changes also switch whether entries can be added and selected, so that this follows the
 * REGISTERED state.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import tj.tcell.client.android.phone.common.ui.userprofile.BlackListActivity;

public class BlackListReceiver extends BroadcastReceiver
{
    final BlackListActivity activity;
    
    public BlackListReceiver(final BlackListActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if (action.equals(BuddyManager.BLACK_LIST_UPDATED_ACTION)) {
            if (BlackListActivity.getProgressDialog() != null) {
                BlackListActivity.getProgressDialog().dismiss();
            }
            // The flag is reset before the toast, so a later broadcast shows no toast unless the
            // flag is set again.
            if (BlackListActivity.getAdapter(this.activity).itemClicked) {
                BlackListActivity.getAdapter(this.activity).itemClicked = false;
                Toast.makeText(this.activity.getApplicationContext(), this.activity.getResources().getString(StringIds.blackListUpdated), Toast.LENGTH_SHORT).show();
            }
            BlackListActivity.reloadList(this.activity);
            return;
        }
        // A failed update shows its toast but does not reload the list.
        if (action.equals(BuddyManager.BLACK_LIST_UPDATE_FAILED_ACTION)) {
            if (BlackListActivity.getProgressDialog() != null) {
                BlackListActivity.getProgressDialog().dismiss();
            }
            if (BlackListActivity.getAdapter(this.activity).itemClicked) {
                BlackListActivity.getAdapter(this.activity).itemClicked = false;
                Toast.makeText(this.activity.getApplicationContext(), this.activity.getResources().getString(StringIds.blackListUpdateFailed), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        else {
            if (action.equals(BuddyManager.BUDDY_LIST_DOWNLOADED_ACTION)) {
                BlackListActivity.reloadList(this.activity);
                return;
            }
            if (action.equals(BuddyManager.SUBSCRIBER_LIST_DOWNLOADED_ACTION)) {
                BlackListActivity.reloadList(this.activity);
                return;
            }
            // The kill broadcast closes this screen.
            if (action.equals("tj.tcell.android.KILL_THE_APP_ACTION")) {
                this.activity.finish();
            }
            else if (action.equals(RegistrationManager.registrationStateChangeAction)) {
                if (BlackListActivity.getProgressDialog() != null) {
                    BlackListActivity.getProgressDialog().dismiss();
                }
                BlackListActivity.reloadList(this.activity);
                // The add control and the selectable flag change only when they differ from the
                // new state. For example, leaving REGISTERED while selectable is true sets both to
                // false.
                final boolean b = RegistrationManager.registrationState == RegistrationState.REGISTERED;
                if (b != BlackListActivity.isSelectable(this.activity)) {
                    BlackListActivity.refreshAddEnabled(this.activity, b);
                    BlackListActivity.setSelectable(this.activity, b);
                }
            }
        }
    }
}
