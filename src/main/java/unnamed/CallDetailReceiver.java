package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tj.tcell.client.android.phone.common.ui.call.history.CallDetailActivity;

/**
 * Handles the buddy, avatar, call-restriction and interaction-state broadcasts for the call
 * details screen. Any action not tested below is ignored.
 */
public class CallDetailReceiver extends BroadcastReceiver {
    final CallDetailActivity activity;

    public CallDetailReceiver(CallDetailActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String intentAction = intent.getAction();
        if (intentAction == null) {
            return;
        }

        CallDetailActivity.log("onReceive", "intentAction: " + intentAction);

        // The buddy and avatar actions all reload the details, so the name, photo and panels
        // follow the buddy list.
        if (intentAction.equals(BuddyManager.BUDDY_LIST_DOWNLOADED_ACTION)
                || intentAction.equals(BuddyManager.BUDDY_PROFILE_UPDATED_ACTION)
                || intentAction.equals(BuddyManager.BUDDY_ADDED_ACTION)
                || intentAction.equals(BuddyManager.BUDDY_DELETED_ACTION)
                || intentAction.equals(ImActionNames.buddyAvatarsDownloadedAction)
                || intentAction.equals(ImActionNames.buddyAvatarUpdatedAction)) {
            CallDetailActivity.loadDetails(activity);
        } else if (intentAction.equals(CallManager.callActionPreventOver3G)) {
            // A missing extra counts as an outgoing call and shows dialog 4; an incoming call
            // shows dialog 8.
            boolean fromIncomingCall = intent.getBooleanExtra(CallManager.fromIncomingCallKey, false);
            if (!activity.isFinishing()) {
                activity.showDialog(fromIncomingCall ? 8 : 4);
            }
        } else if (intentAction.equals(CallManager.callActionPreventGprs)) {
            if (!activity.isFinishing())
                activity.showDialog(7);
        } else if (intentAction.equals(CallManager.gsmCallActiveAction)) {
            if (!activity.isFinishing())
                activity.showDialog(5);
        } else if (intentAction.equals(RegistrationManager.interactionStateChangeAction)) {
            // The screen stays only while connected and registered; the state is read without
            // refreshing it (a refresh sends this broadcast again).
            if (NetworkStateManager.connState == ConnectionState.NO_CONNCTN
                    || !RegistrationManager.registrationState.equals(RegistrationState.REGISTERED)) {
                activity.finish();
            }
        }
    }
}
