package unnamed;

import tj.tcell.client.android.phone.chigap.R;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import tj.tcell.client.android.phone.common.ui.messaging.im.GroupIMSetNameActivity;

/**
 * Events for the group name screen: registration changes refresh the state bar, a created group
 * opens its chat, a changed name closes the screen, and failures show a toast. Each result ends
 * the wait dialog.
 */
public class GroupNameReceiver extends BroadcastReceiver {
    final GroupIMSetNameActivity activity;

    public GroupNameReceiver(GroupIMSetNameActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String str = intent.getAction();

        if (str.equals(RegistrationManager.interactionStateChangeAction)) {
            GroupIMSetNameActivity.refreshInteractionState(activity);
            return;
        }
        if (GroupIMSetNameActivity.progressDialog != null) {
            GroupIMSetNameActivity.progressDialog.dismiss();
        }
        if (str.equals(GroupInfoActions.ACTION_INIT_SUCCESS)) {
            GroupIMSetNameActivity.openChat(activity, intent.getStringExtra("contactOrChatId"));
            activity.finish();
        } else if (str.equals(GroupInfoActions.ACTION_INIT_FAIL)) {
            Toast.makeText(activity, R.string.operation_failed, Toast.LENGTH_SHORT).show();
        } else if (str.equals(GroupInfoActions.ACTION_CHANGE_NAME_SUCCESS)) {
            Toast.makeText(AppConfig.context, R.string.pr_msg_chat_processed, Toast.LENGTH_SHORT).show();
            activity.finish();
        } else if (str.equals(GroupInfoActions.ACTION_CHANGE_NAME_FAIL)) {
            Toast.makeText(activity, R.string.operation_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
