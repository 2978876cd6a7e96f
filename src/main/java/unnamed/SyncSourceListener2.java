package unnamed;

import android.content.DialogInterface;

/**
 * Item of the AlertDialog form of the sync-source list (case 17); see SyncSourceListener.
 */
class SyncSourceListener2 implements DialogInterface.OnClickListener {
    final DialogHost owner;

    SyncSourceListener2(DialogHost dialogHost) {
        owner = dialogHost;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SyncSourceListener.reloadContacts(owner);
    }
}
