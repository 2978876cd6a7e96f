/*
 * Routes broadcasts for the settings screen by comparing the intent action against constants from
 * several manager classes and calling the matching SettingsActivity handler. Branches are tested
 * in order and at most one runs, and unmatched actions are ignored. It reads the shared static
 * CreditInfoManager.creditInfo and clears SettingsActivity's static avatar-download flag. Which
 * actions arrive depends on the IntentFilter the receiver is registered with.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tj.tcell.client.android.phone.common.ui.userprofile.SettingsActivity;

public class SettingsBroadcastReceiver extends BroadcastReceiver {
	final SettingsActivity activity;
	
    public SettingsBroadcastReceiver(SettingsActivity activity) {
		super();
		this.activity = activity;
	}

	public void onReceive(final Context context, final Intent intent) {
        // The action has equals called on it with no null check, so only intents that carry an
        // action may reach this receiver.
        String action = intent.getAction();
        if(action.equals(BuddyManager.USER_STATUS_CHANGED_ACTION)) {
        	SettingsActivity.onUserStatusChanged(activity);
        }
        else if(action.equals(BuddyManager.USER_STATUS_CHANGE_FAILED_ACTION)) {
        	SettingsActivity.showMessage(activity, activity.getString(StringIds.statusChangeFailed));
        }
        else if (action.equals(RegistrationManager.interactionStateChangeAction)) {
        	SettingsActivity.onInteractionStateChanged(activity);
        }
        else if (action.equals(CreditInfoManager.creditDisplayAction)) {
        	LogFactory.log(">>>>>>>> Creaditasdasd ");
        	// Shows the cached credit text, or an empty label when creditInfo is still null.
        	SettingsActivity.getCreditRow(activity).setRightLabelText(CreditInfoManager.creditInfo != null ? CreditInfoManager.creditInfo : "");
        	
        }
        else if (action.equals(CreditInfoManager.creditErrorAction)) {
        	// Same label update as the display case, followed by the error popup only when the
        	// activity has marked one as pending.
        	SettingsActivity.getCreditRow(activity).setRightLabelText(CreditInfoManager.creditInfo != null ? CreditInfoManager.creditInfo : "");
        	if (SettingsActivity.isCreditErrorPending(activity)) {
        		SettingsActivity.showCreditError(activity);
        	}
        }
        else if (action.equals(ImActionNames.userAvatarDownloadedAction)) {
        	// Clears the static pending-download flag before redrawing the avatar.
        	SettingsActivity.setAvatarDownloadPending(false);
        	SettingsActivity.refreshAvatar(activity);
        }
        else if (action.equals(BuddyManager.USER_PROFILE_UPDATED_ACTION)) {
        	// Only reloads the profile here; the settings rows are refreshed when the
        	// profile-downloaded action arrives.
        	BuddyManager.loadMyProfile();
        }
        else if (action.equals(RegistrationManager.unregisteredAction)) {}
        else if (action.equals(BuddyManager.USER_AVATAR_UPDATED_ACTION)) {
            SettingsActivity.refreshAvatar(activity);
        }
        else if (action.equals(BuddyManager.USER_AVATAR_UPDATE_FAILED_ACTION)) {
            SettingsActivity.showMessage(activity, activity.getString(StringIds.photoUpdateFailed));
        }
        else if (action.equals(BuddyManager.USER_PROFILE_DOWNLOADED_ACTION)) {
            SettingsActivity.onProfileDownloaded(activity);
        }
        else if (action.equals(CallManager.callActionPreventOver3G)) {
            // The boolean extra picks the text: true gives incomingCallOver3GBlocked, and false or
            // a missing extra gives outgoingCallOver3GBlocked.
            final String message = intent.getBooleanExtra(CallManager.fromIncomingCallKey, false)
                    ? activity.getString(StringIds.incomingCallOver3GBlocked)
                    : activity.getString(StringIds.outgoingCallOver3GBlocked);
            SettingsActivity.showMessage(activity, message);
        }
        else if (action.equals(SipMessageReceiver.CFW_REGISTERED_RESPONSE_ACTION) ||
        		action.equals(SipMessageReceiver.CFW_ALWAYS_RESPONSE_ACTION) ||
        		(action.equals(CallManager.cfwInviteErrorAction))) {
            // Any of the three call-forwarding response or error actions triggers the same
            // refresh.
            activity.refreshCallForwarding(true);
        }
    }
}
