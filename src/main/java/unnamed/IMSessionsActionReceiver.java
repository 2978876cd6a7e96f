/*
 * Keeps the chat sessions list in step with broadcasts. Buddy, history, message, avatar and
 * group-info updates all call refreshScreen on the held IMSessionsActivity, group deletion or
 * renaming reloads its sessions, and failures end in a short toast. The leave and delete-and-leave
 * results also drive the static progress dialog that LeaveGroupConfirmListener opens, read through
 * IMSessionsActivity.getProgressDialog.
 */
package unnamed;

import tj.tcell.client.android.phone.chigap.R;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMSessionsActivity;

public class IMSessionsActionReceiver extends BroadcastReceiver {
    final IMSessionsActivity activity;

    public IMSessionsActionReceiver(IMSessionsActivity activity) {
        super();
        this.activity = activity;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        String str = intent.getAction();
        AppLog.i("Test", ">> Test im action: " + str);
        // Actions are compared with equals in order and the first match wins; an action matching
        // none of the names falls through with no effect.
        if (str.equals(BuddyManager.BUDDY_STATUS_CHANGED_ACTION)) {
            activity.refreshScreen();
        } else if (str.equals(ImHistoryStore.imHistoryLoadedAction)) {
            activity.refreshScreen();
        } else if (str.equals(ImManager.imReceivedAction)) {
            activity.refreshScreen();
        } else if (str.equals(BuddyManager.BUDDY_PROFILE_AND_AVATAR_RECEIVED_ACTION)) {
            activity.refreshScreen();
        } else if (str.equals(BuddyManager.BUDDY_GET_PROFILE_AND_AVATAR_FAILED_ACTION)) {
            // ignored
        } else if (str.equals(BuddyManager.BUDDY_LIST_DOWNLOADED_ACTION)) {
            activity.refreshScreen();
        } else if (str.equals(ImActionNames.buddyAvatarsDownloadedAction)) {
            activity.refreshScreen();
        } else if (str.equals(ImActionNames.buddyAvatarUpdatedAction)) {
            activity.refreshScreen();
        } else if (str.equals(BuddyManager.BUDDY_PROFILE_UPDATED_ACTION)) {
            activity.refreshScreen();
        } else if (str.equals(GroupInfoActions.ACTION_INFO_UPDATED_SUCCESS)) {
            activity.refreshScreen();
        } else if (str.equals(GroupInfoActions.ACTION_INIT_SUCCESS)) {
            activity.refreshScreen();
        } else if (str.equals(GroupInfoActions.ACTION_LEAVE_FAIL)) {
            // The progress dialog is a static slot that may never have been filled, so each branch
            // checks it for null before dismissing or relabelling it.
            if (IMSessionsActivity.getProgressDialog() != null) {
                IMSessionsActivity.getProgressDialog().dismiss();
            }
            Toast.makeText(activity, R.string.operation_failed1, Toast.LENGTH_SHORT).show();
        } else if (str.equals(GroupInfoActions.ACTION_LEAVE_SUCCESS)) {
            // A successful leave keeps the spinner open and only changes its text. In this
            // receiver the spinner is closed only by the leave-failure branch and the
            // delete-and-leave success and failure branches.
            if (IMSessionsActivity.getProgressDialog() != null) {
                IMSessionsActivity.getProgressDialog().setMessage(AppConfig.context.getResources().getString(R.string.please_wait_for_im_deleted_successfully));
            }
        } else if (str.equals(GroupInfoActions.ACTION_DELETE_AND_LEAVE_FAIL)) {
            if (IMSessionsActivity.getProgressDialog() != null) {
                IMSessionsActivity.getProgressDialog().dismiss();
            }
            Toast.makeText(activity, R.string.operation_failed1, Toast.LENGTH_SHORT).show();
        } else if (str.equals(GroupInfoActions.ACTION_DELETE_AND_LEAVE_SUCCESS)) {
            // On delete-and-leave success the spinner closes and the sessions are reloaded rather
            // than just refreshed, the same as after a rename success below.
            if (IMSessionsActivity.getProgressDialog() != null) {
                IMSessionsActivity.getProgressDialog().dismiss();
            }
            IMSessionsActivity.reloadSessionsOf(activity);
        } else if (str.equals(GroupInfoActions.ACTION_CHANGE_NAME_SUCCESS)) {
            IMSessionsActivity.reloadSessionsOf(activity);
        } else if (str.equals(GroupInfoActions.ACTION_CHANGE_NAME_FAIL)) {
            // The rename-failure toast is shown on AppConfig.context rather than on the activity,
            // unlike the leave-failure toasts above.
            Toast.makeText(AppConfig.context, R.string.change_name_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
