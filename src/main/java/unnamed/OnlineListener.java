package unnamed;

import android.content.DialogInterface;

import java.util.ArrayList;

/**
 * Item of the AlertDialog form of the online-numbers list (case 32): opens the chat with the
 * picked number's buddy, as ContactItemClickListener does for the custom form.
 */
class OnlineListener implements DialogInterface.OnClickListener {
    final DialogHost owner;
    final ArrayList contacts;

    OnlineListener(DialogHost dialogHost, ArrayList contacts) {
        owner = dialogHost;
        this.contacts = contacts;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        new ContactItemClickListener(owner, contacts).onItemClick(null, null, which, which);
    }
}
