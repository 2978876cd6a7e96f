/*
 * Opens a chat from the AlertDialog form of the new-chat list. The tapped index picks a
 * ContactDetail, and if it has a Buddy, IMActivity starts with that Buddy's contact id, stripped
 * of phone formatting, as the contactId extra; dialog 7 is then removed.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import java.util.ArrayList;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

class ChatListDialogClickListener implements DialogInterface.OnClickListener {
    final IMSessionsDialogFragment parent;
    final ArrayList items;

    ChatListDialogClickListener(IMSessionsDialogFragment parent, ArrayList items) {
        this.parent = parent;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int pos) {
        Buddy buddy = ((ContactDetail) this.items.get(pos)).getEntry();

        if (buddy != null) {

            final Intent intent = new Intent(parent.sessionsActivity.getApplicationContext(), IMActivity.class);
            final StringBuffer strBuff = new StringBuffer(Utils.stripPhoneFormatting(buddy.getContactId()));
            intent.putExtra("contactId", strBuff.toString());
            // CLEAR_TOP clears the activities above an IMActivity already in the task rather than
            // stacking another one on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            parent.startActivity(intent);
            this.parent.sessionsActivity.removeDialog(7);

        }
    }
}
