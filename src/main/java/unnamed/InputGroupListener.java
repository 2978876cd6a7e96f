package unnamed;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import tj.tcell.client.android.phone.common.ui.contacts.ContactListActivity;

/**
 * Row of the group list (case 11): the selected contact's buddies join the picked group (a
 * buddy's alias is its group name, as ContactListManager.updateBuddyGroupName keeps it), the list
 * is refreshed and the dialog closes. Positions index groupKeys.
 */
class InputGroupListener implements AdapterView.OnItemClickListener {
    final DialogHost owner;
    final ArrayList groupKeys;

    InputGroupListener(DialogHost dialogHost, ArrayList groupKeys) {
        owner = dialogHost;
        this.groupKeys = groupKeys;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        moveSelectedContact(owner, (String) groupKeys.get(position));
        owner.dismiss();
    }

    static void moveSelectedContact(DialogHost owner, String groupName) {
        Contact contact = ContactManager2.contactsById.get(ContactListActivity.getSelectedContactId(owner.activity));
        if (contact != null) {
            for (Object entry : contact.getAllEntries()) {
                ((Buddy) entry).setAlias(groupName);
            }
        }
        owner.activity.refreshContent();
    }
}
