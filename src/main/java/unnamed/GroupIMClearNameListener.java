package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.messaging.im.GroupIMActivity;
import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

/**
 * The group chat's video call icon: the member to call (a video call) is picked from the group's
 * members; the pick comes back to the chat screen, which places the call.
 */
public class GroupIMClearNameListener implements View.OnClickListener {

    private final GroupIMActivity activity;

    public GroupIMClearNameListener(GroupIMActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // call type 1 is a video call
        IMActivity.startPickContactOf(activity, 1);
    }

}
