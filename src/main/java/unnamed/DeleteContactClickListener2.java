package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;

/**
 * OK of the AlertDialog form of dialog 35: does what DeleteContactClickListener does for the
 * custom form (progress, then the task for contactId).
 */
class DeleteContactClickListener2 implements DialogInterface.OnClickListener {
    final DialogHost owner;
    final String contactId;

    DeleteContactClickListener2(DialogHost dialogHost, String contactId) {
        owner = dialogHost;
        this.contactId = contactId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        new DeleteContactClickListener(owner, (Dialog) dialog, contactId).onClick(null);
    }
}
