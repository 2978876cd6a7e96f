package unnamed;

import android.app.Dialog;
import android.view.View;

import tj.tcell.client.android.phone.common.ui.contacts.ContactListActivity;

/**
 * Cancel of the custom dialog 35: drops the contact from the picked list, refreshes the rows and
 * closes the dialog.
 */
class IgnoreContactClickListener implements View.OnClickListener {
    final DialogHost owner;
    final String contactId;
    final Dialog dialog;

    IgnoreContactClickListener(DialogHost dialogHost, String contactId, Dialog dialog) {
        owner = dialogHost;
        this.contactId = contactId;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dropPicked(owner, contactId);
        dialog.dismiss();
    }

    static void dropPicked(DialogHost owner, String contactId) {
        ContactListManager.tempList.remove(contactId);
        ContactAdapter adapter = ContactListActivity.getContactAdapter(owner.activity);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
