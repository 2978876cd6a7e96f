/*
 * Click handler with two paths. When BuddyManager reports a display name for the chat contact, it
 * defers the action by setting pendingAddBlocked and showing dialog 16, and ImEventReceiver later
 * replays or drops it on the black-list result. Otherwise it hides the keyboard and shows dialog
 * 12.
 */
package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

public class ImAttachClickListener implements View.OnClickListener {

    private final IMActivity activity;

    public ImAttachClickListener(IMActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (BuddyManager.hasDisplayName(activity.contactId)) {
                activity.pendingAddBlocked = true;

                activity.removeDialog(16);
                activity.showDialog(16);
            }

        else {
            activity.hideSoftKeyboard();
            activity.showDialog(12);
        }
    }

}
