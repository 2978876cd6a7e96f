package unnamed;

import android.os.AsyncTask;

import tj.tcell.client.android.phone.common.ui.messaging.im.GroupIMSetNameActivity;

/**
 * Sends the group's new name (the one typed on the group name screen) off the main thread; the
 * result comes back as ACTION_CHANGE_NAME_SUCCESS or ACTION_CHANGE_NAME_FAIL.
 */
public class GroupNameUpdateTask extends AsyncTask<String, Void, Void> {
    final GroupIMSetNameActivity activity;
    final ChatSession session;

    public GroupNameUpdateTask(GroupIMSetNameActivity activity, ChatSession session) {
        this.activity = activity;
        this.session = session;
    }

    @Override
    protected Void doInBackground(String... params) {
        session.renameGroup(GroupIMSetNameActivity.getGroupName(activity));
        return null;
    }
}
