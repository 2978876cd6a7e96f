/*
 * Reacts to broadcasts for the recent-calls screen. Changes to buddies, avatars, profiles and the
 * contact list re-run the history query. Call-prevention actions open notice dialogs 8 to 11.
 * Blacklist results end the unblock flow started from dialog 12 by closing its spinner, cancelling
 * its timeout and running any pending follow-up.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import tj.tcell.client.android.phone.common.ui.call.history.RecentCallsListActivity;
import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

public class RecentCallsReceiver extends BroadcastReceiver {
    final RecentCallsListActivity activity;

    public RecentCallsReceiver(RecentCallsListActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String intentAction = intent.getAction();

        RecentCallsListActivity.logEvent("onReceive", "intentAction: " + intentAction);

        if (intentAction.equals(BuddyManager.BUDDY_LIST_DOWNLOADED_ACTION)) {
            // A broadcast that arrives before the adapter exists is dropped, not queued; the same
            // check guards each of the refresh branches below.
            if (RecentCallsListActivity.getAdapter(activity) != null) {
                RecentCallsListActivity.startQueryFrom(activity, new boolean[0]);
            }
        } else if (intentAction.equals(ImActionNames.buddyAvatarsDownloadedAction)) {
            if (RecentCallsListActivity.getAdapter(activity) != null) {
                RecentCallsListActivity.startQueryFrom(activity, new boolean[0]);
            }
        } else if (intentAction.equals(ImActionNames.buddyAvatarUpdatedAction)) {
            if (RecentCallsListActivity.getAdapter(activity) != null) {
                RecentCallsListActivity.startQueryFrom(activity, new boolean[0]);
            }
        } else if (intentAction.equals(BuddyManager.BUDDY_ADDED_ACTION)) {
            if (RecentCallsListActivity.getAdapter(activity) != null) {
                RecentCallsListActivity.startQueryFrom(activity, new boolean[0]);
            }
        } else if (intentAction.equals(BuddyManager.BUDDY_DELETED_ACTION)) {
            if (RecentCallsListActivity.getAdapter(activity) != null) {
                RecentCallsListActivity.startQueryFrom(activity, new boolean[0]);
            }
        } else if (intentAction.equals(BuddyManager.BUDDY_PROFILE_UPDATED_ACTION)) {
            if (RecentCallsListActivity.getAdapter(activity) != null) {
                RecentCallsListActivity.startQueryFrom(activity, new boolean[0]);
            }
        } else if (intentAction.equals(ContactManager2.ACTION_CONTACT_LIST_DOWNLOADED)) {
            if (RecentCallsListActivity.getAdapter(activity) != null) {
                RecentCallsListActivity.startQueryFrom(activity, new boolean[0]);
            }
        } else if (intentAction.equals(CallManager.callActionPreventOver3G)) {
            // A missing extra reads as false, so the broadcast is treated as an outgoing call and
            // dialog 8 is shown.
            boolean fromIncomingCall = intent.getBooleanExtra(CallManager.fromIncomingCallKey, false);
            // Unlike the GPRS and GSM branches below, this branch does not check isFinishing
            // before showing a dialog.
            if (!fromIncomingCall)
                RecentCallsListActivity.showDialogFragment(activity, 8);
            else
                RecentCallsListActivity.showDialogFragment(activity, 11);
        } else if (intentAction.equals(CallManager.callActionPreventGprs)) {
            if (!activity.isFinishing())
                RecentCallsListActivity.showDialogFragment(activity, 10);
        } else if (intentAction.equals(CallManager.gsmCallActiveAction)) {
            if (!activity.isFinishing())
                RecentCallsListActivity.showDialogFragment(activity, 9);
        }
        else if (intentAction.equals(BuddyManager.BLACK_LIST_UPDATED_ACTION)) {
            // On success, the spinner is closed and the pending timeout message 0 is removed, so
            // RecentCallsHandler does not also report a failure.
            if (RecentCallsListActivity.getProgressDialog() != null) {
                RecentCallsListActivity.getProgressDialog().dismiss();
            }
            if (RecentCallsListActivity.getHandler(activity) != null) {
                RecentCallsListActivity.getHandler(activity).removeMessages(0);
            }

            // Each flag is cleared before it is acted on, so a repeated broadcast does not repeat
            // the action. Both flags may be set, and then both actions run.
            if (RecentCallsListActivity.isPendingPrimary(activity)) {
                RecentCallsListActivity.setPendingPrimary(activity,false);
				
                if (RecentCallsListActivity.getSelectedCall(activity) != null) {
                    // Searches the selected call's number with its phone formatting stripped.
                    activity.searchNumber(Utils.stripPhoneFormatting(RecentCallsListActivity.getSelectedCall(activity).getPhoneNumber()));
                }
            }

            if (RecentCallsListActivity.isPendingSecondary(activity)) {
                RecentCallsListActivity.setPendingSecondary(activity,false);

                if (RecentCallsListActivity.getSelectedCall(activity) != null) {
                    Intent i = new Intent(activity, IMActivity.class);
                    i.putExtra("contactId", Utils.stripPhoneFormatting(
                            RecentCallsListActivity.getSelectedCall(activity).getContactId()));
                    // CLEAR_TOP brings an existing IMActivity forward and finishes any activities
                    // above it in the task, instead of stacking a new copy.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(i);
                }
            }
        } else if (intentAction.equals(BuddyManager.BLACK_LIST_UPDATE_FAILED_ACTION)) {
            // The failure path does the same cleanup as the success path, then shows a toast and
            // resets both pending flags so neither follow-up runs.
            if (RecentCallsListActivity.getProgressDialog() != null) {
                RecentCallsListActivity.getProgressDialog().dismiss();
            }
            if (RecentCallsListActivity.getHandler(activity) != null) {
                RecentCallsListActivity.getHandler(activity).removeMessages(0);
            }

            Toast.makeText(activity, activity.getResources().getString(StringIds.blackListUpdateFailed),
                    Toast.LENGTH_SHORT).show();

            RecentCallsListActivity.resetPendingFlags(activity);
        }
    }
}
