package unnamed;

import android.app.Dialog;
import android.view.View;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMSessionsActivity;

/**
 * Delete button of dialog code 3. Dismisses first, then passes the current chat id to
 * IMSessionsActivity.leaveGroup.
 */
class LeaveGroupAfterDismissListener implements View.OnClickListener {
    final IMSessionsDialogFragment parent;
    final Dialog dialog;

    LeaveGroupAfterDismissListener(IMSessionsDialogFragment parent, Dialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
        IMSessionsActivity.deleteSessionOf(parent.sessionsActivity, IMSessionsActivity.getCurrentChatId(parent.sessionsActivity));
    }
}
