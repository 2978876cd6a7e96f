package unnamed;

import android.app.Dialog;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;

import tj.tcell.client.android.phone.common.ui.contacts.AddContactActivity;

/**
 * Row of the add-contact options (case 12): 0 opens the app's new-contact screen, 1 lets the user
 * add to an existing phone contact. The dialog closes first.
 */
class AddOptionListener implements AdapterView.OnItemClickListener {
    final DialogHost owner;
    final Dialog dialog;

    AddOptionListener(DialogHost dialogHost, Dialog dialog) {
        owner = dialogHost;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dialog.dismiss();
        openOption(owner, position);
    }

    static void openOption(DialogHost owner, int position) {
        if (position == 0) {
            owner.activity.startActivity(new Intent(owner.activity, AddContactActivity.class));
        } else if (position == 1) {
            Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
            intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
            owner.activity.startActivity(intent);
        }
    }
}
