/*
 * Custom MessageDialog twin of ChatListDialogClickListener for the new-chat list: a tapped row's
 * index picks a ContactDetail, and a non-null Buddy is opened in IMActivity by its contact id with
 * phone formatting stripped.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

class ChatListItemClickListener implements AdapterView.OnItemClickListener {
    final IMSessionsDialogFragment parent;
    final ArrayList items;

    ChatListItemClickListener(IMSessionsDialogFragment parent, ArrayList items) {
        this.parent = parent;
        this.items = items;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int pos, long l) {
        // pos comes from a list built over the display labels, so items must hold the contacts in
        // that same order. A null Buddy does nothing and leaves the dialog open.
        Buddy buddy = ((ContactDetail) this.items.get(pos)).getEntry();

        if (buddy != null) {

            final Intent intent = new Intent(parent.sessionsActivity.getApplicationContext(), IMActivity.class);
            final StringBuffer strBuff = new StringBuffer(Utils.stripPhoneFormatting(buddy.getContactId()));
            intent.putExtra("contactId", strBuff.toString());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            parent.startActivity(intent);
            this.parent.sessionsActivity.removeDialog(7);

        }
    }
}
