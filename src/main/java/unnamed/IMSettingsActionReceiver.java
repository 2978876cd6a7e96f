/*
 * Reacts to broadcasts for an open group chat settings screen. Logout and kill actions finish the
 * activity. Participant, leave, delete, mute and black-list results dismiss whichever shared
 * IMSettingsActivity dialog is showing, refresh the matching part of the screen and show a short
 * toast. Buddy profile and status changes only redraw the participant list. The black-list
 * branches also cancel the what-0 timeout that DeleteGroupConfirmListener queues on the activity's
 * UI handler.
 */
package unnamed;

import tj.tcell.client.android.phone.chigap.R;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMSettingsActivity;

public class IMSettingsActionReceiver extends BroadcastReceiver {
    final IMSettingsActivity activity;

    public IMSettingsActionReceiver(IMSettingsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String str = intent.getAction();

        // Branches are tested in order with equals and the first match wins; an action matching
        // none does nothing.
        if (str.equals("tj.tcell.action.FORCE_LOGOUT")) {
            activity.finish();
        } else if (str.equals(RegistrationManager.interactionStateChangeAction)) {
            // The status is read before refreshInteractionState, so the REGISTERED_FULL test below
            // uses that earlier reading.
            RegistrationPhase state = RegistrationManager.getRegistrationStatus();
            IMSettingsActivity.refreshInteractionState(activity);
            // The interaction state is refreshed on every change, but participants are reloaded
            // only once registration reaches REGISTERED_FULL.
            if (state == RegistrationPhase.REGISTERED_FULL) {
                IMSettingsActivity.reloadParticipants(activity);
            }
        } else if (str.equals(GroupInfoActions.ACTION_LEAVE_FAIL)) {
            // Each dialog getter reads a shared slot that may be empty, hence the null checks
            // before dismiss or setMessage.
            if (IMSettingsActivity.getUploadDialog() != null) {
                IMSettingsActivity.getUploadDialog().dismiss();
            }
            Toast.makeText(activity, R.string.operation_failed1, Toast.LENGTH_SHORT).show();
        } else if (str.equals(GroupInfoActions.ACTION_LEAVE_SUCCESS)) {
            // A successful leave keeps the upload dialog open with new text; the delete-and-leave
            // branches further down are the ones that close it.
            if (IMSettingsActivity.getUploadDialog() != null) {
                IMSettingsActivity.getUploadDialog().setMessage(AppConfig.context.getResources().getString(R.string.please_wait_for_im_deleted_successfully));
            }
        } else if (str.equals(GroupInfoActions.ACTION_ADD_PART_SUCCESS)) {
            // The GroupInfoActions and ImManager add-participant successes end the same way: close
            // the add dialog, toast and finish the activity. Both add-participant failures close
            // the dialog and toast without finishing.
            if (IMSettingsActivity.getAddParticipantDialog() != null) {
                IMSettingsActivity.getAddParticipantDialog().dismiss();
            }

            Toast.makeText(AppConfig.context, R.string.pr_msg_chat_processed, Toast.LENGTH_SHORT).show();

            activity.finish();
        } else if (str.equals(GroupInfoActions.ACTION_INFO_UPDATED_SUCCESS)) {
            AppLog.i("Test", ">> Test group im GROUP_IM_INFO_UPDATED_SUCCESS");
            IMSettingsActivity.reloadParticipants(activity);
            IMSettingsActivity.refreshBlockState(activity);
            IMSettingsActivity.refreshMuteState(activity);
        } else if (str.equals(GroupInfoActions.ACTION_ADD_PART_FAIL)) {
            if (IMSettingsActivity.getAddParticipantDialog() != null) {
                IMSettingsActivity.getAddParticipantDialog().dismiss();
            }

            Toast.makeText(AppConfig.context, R.string.operation_failed3, Toast.LENGTH_SHORT).show();
        } else if (str.equals(ImManager.imAddPartSuccessAction)) {
            if (IMSettingsActivity.getAddParticipantDialog() != null) {
                IMSettingsActivity.getAddParticipantDialog().dismiss();
            }

            Toast.makeText(AppConfig.context, R.string.pr_msg_chat_processed, Toast.LENGTH_SHORT).show();

            activity.finish();
        } else if (str.equals(ImManager.imAddPartFailAction)) {
            if (IMSettingsActivity.getAddParticipantDialog() != null) {
                IMSettingsActivity.getAddParticipantDialog().dismiss();
            }

            Toast.makeText(AppConfig.context, R.string.operation_failed3, Toast.LENGTH_SHORT).show();
        } else if (str.equals(GroupInfoActions.ACTION_DISABLE_NOTIF_FAIL)) {
            IMSettingsActivity.refreshMuteState(activity);
            // The toast depends on the mute setting stored for this contact: "unmute" shows
            // operation_failed2, "mute" shows mute_failed, and any other value shows nothing.
            if (ImTaskManager.getMuteSetting(IMSettingsActivity.getContactId(activity), "muteValue").equals("unmute")) {
                Toast.makeText(activity, R.string.operation_failed2, Toast.LENGTH_SHORT).show();
            } else if (ImTaskManager.getMuteSetting(IMSettingsActivity.getContactId(activity), "muteValue").equals("mute")) {
                Toast.makeText(activity, R.string.mute_failed, Toast.LENGTH_SHORT).show();
            }

        } else if (str.equals(GroupInfoActions.ACTION_DISABLE_NOTIF_SUCCESS)) {
            // Mute success refreshes the state and toasts whichever way the setting went.
            IMSettingsActivity.refreshMuteState(activity);
            Toast.makeText(activity, R.string.pr_msg_chat_processed, Toast.LENGTH_SHORT).show();

        } else if (str.equals(GroupInfoActions.ACTION_DELETE_AND_LEAVE_FAIL)) {
            if (IMSettingsActivity.getUploadDialog() != null) {
                // Delete-and-leave failure only closes the dialog, with no toast, while success
                // below also toasts and ends the screen through finishWithResult.
                IMSettingsActivity.getUploadDialog().dismiss();
            }

        } else if (str.equals(GroupInfoActions.ACTION_DELETE_AND_LEAVE_SUCCESS)) {
            if (IMSettingsActivity.getUploadDialog() != null) {
                IMSettingsActivity.getUploadDialog().dismiss();
            }
            Toast.makeText(AppConfig.context, R.string.pr_msg_chat_processed, Toast.LENGTH_SHORT).show();
            IMSettingsActivity.finishWithResult(activity);

        } else if (str.equals(BuddyManager.BLACK_LIST_UPDATED_ACTION)) {
            // Both black-list results close the loading spinner and drop pending what-0 messages,
            // so the 15-second timeout queued by DeleteGroupConfirmListener cannot fire
            // afterwards.
            if (IMSettingsActivity.getLoadingDialog() != null) {
                IMSettingsActivity.getLoadingDialog().dismiss();
            }

            if (IMSettingsActivity.getUiHandler(activity) != null) {
                IMSettingsActivity.getUiHandler(activity).removeMessages(0);
            }

            IMSettingsActivity.refreshBlockState(activity);

        } else if (str.equals(BuddyManager.BLACK_LIST_UPDATE_FAILED_ACTION)) {
            if (IMSettingsActivity.getLoadingDialog() != null) {
                IMSettingsActivity.getLoadingDialog().dismiss();
            }

            if (IMSettingsActivity.getUiHandler(activity) != null) {

                IMSettingsActivity.getUiHandler(activity).removeMessages(0);
            }

            // Only the failure branch toasts; both black-list branches end by refreshing the block
            // state.
            Toast.makeText(activity, activity.getResources().getString(R.string.operation_failed), Toast.LENGTH_SHORT).show();

            IMSettingsActivity.refreshBlockState(activity);

        } else if (str.equals("tj.tcell.android.KILL_THE_APP_ACTION")) {
            activity.finish();
        } else if (str.equals(BuddyManager.BUDDY_STATUS_CHANGED_ACTION)) {
            // Each buddy change only notifies the participant adapter, and only when the activity
            // already has one.
            if (IMSettingsActivity.getParticipantAdapter(activity) != null) {
                IMSettingsActivity.getParticipantAdapter(activity).notifyDataSetChanged();
            }
        } else if (str.equals(BuddyManager.BUDDY_GET_PROFILE_AND_AVATAR_FAILED_ACTION)) {
            if (IMSettingsActivity.getParticipantAdapter(activity) != null) {
                IMSettingsActivity.getParticipantAdapter(activity).notifyDataSetChanged();
            }
        } else if (str.equals(BuddyManager.BUDDY_PROFILE_AND_AVATAR_RECEIVED_ACTION)) {

            if (IMSettingsActivity.getParticipantAdapter(activity) != null) {
                IMSettingsActivity.getParticipantAdapter(activity).notifyDataSetChanged();
            }
        } else if (str.equals(BuddyManager.BUDDY_PROFILE_UPDATED_ACTION)) {
            if (IMSettingsActivity.getParticipantAdapter(activity) != null) {
                IMSettingsActivity.getParticipantAdapter(activity).notifyDataSetChanged();
            }
        } else if (str.equals(ImActionNames.buddyAvatarUpdatedAction)) {
            if (IMSettingsActivity.getParticipantAdapter(activity) != null) {
                IMSettingsActivity.getParticipantAdapter(activity).notifyDataSetChanged();
            }
        } else if (str.equals(BuddyManager.BUDDY_ADDED_ACTION)) {
            if (IMSettingsActivity.getParticipantAdapter(activity) != null) {
                IMSettingsActivity.getParticipantAdapter(activity).notifyDataSetChanged();
            }
        }

    }
}
