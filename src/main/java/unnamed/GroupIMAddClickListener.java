package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.messaging.im.GroupIMActivity;
import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

/**
 * The group chat's call icon: the member to call (a voice call) is picked from the group's
 * members; the pick comes back to the chat screen, which places the call.
 */
public class GroupIMAddClickListener implements View.OnClickListener {

    private final GroupIMActivity activity;

    public GroupIMAddClickListener(GroupIMActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // call type 0 is a voice call
        IMActivity.startPickContactOf(activity, 0);
    }

}
