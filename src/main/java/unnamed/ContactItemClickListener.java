/*
 * Handles item clicks in the custom form of dialog 32. The clicked position indexes the
 * connected-numbers list passed in by DialogHost. If that entry has a buddy, an IM screen opens
 * for the buddy's contact id and dialog 32 is removed from the activity.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

class ContactItemClickListener
        implements android.widget.AdapterView.OnItemClickListener
{

    @Override
    public void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        // The visible items come from a separate display-number list, so this relies on both lists
        // having the same length and order. A position past the end of contacts throws
        // IndexOutOfBoundsException.
        ContactDetail contactdetail = (ContactDetail)contacts.get(i);
        Buddy buddy = contactdetail.getEntry();
        // An entry with no buddy is ignored: no screen opens and dialog 32 stays.
        if(buddy != null)
        {
            Intent intent = new Intent(outer.activity.getApplicationContext(), IMActivity.class);
            // Phone formatting is stripped from the buddy's contact id before it goes into the
            // contactId extra.
            intent.putExtra("contactId", (new StringBuffer(Utils.stripPhoneFormatting(buddy.getContactId()))).toString());
            // 0x4000000 is Intent.FLAG_ACTIVITY_CLEAR_TOP. If an IMActivity already exists in the
            // task, activities above it are closed instead of a new one being stacked.
            intent.addFlags(0x4000000);
            outer.startActivity(intent);
            outer.activity.removeDialog(32);
        }
    }

    final DialogHost outer;
    final ArrayList contacts;

    ContactItemClickListener(DialogHost dialoghost, ArrayList arraylist)
    {
        outer = dialoghost;
        contacts = arraylist;
    }
}
