package unnamed;

import android.content.DialogInterface;

import java.util.ArrayList;

/**
 * Item of the AlertDialog form of the group list (case 11); see InputGroupListener.
 */
class NotInContactGroupListener implements DialogInterface.OnClickListener {
    final DialogHost owner;
    final ArrayList groupKeys;

    NotInContactGroupListener(DialogHost dialogHost, ArrayList groupKeys) {
        owner = dialogHost;
        this.groupKeys = groupKeys;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        InputGroupListener.moveSelectedContact(owner, (String) groupKeys.get(which));
    }
}
