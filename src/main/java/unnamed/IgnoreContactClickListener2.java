/*
 * Removes the contact from the picked list through the same dropPicked step as the custom form;
 * the AlertDialog button closes its dialog itself after the click.
 */
package unnamed;

import android.content.DialogInterface;

/**
 * Cancel of the AlertDialog form of dialog 35; see IgnoreContactClickListener.
 */
class IgnoreContactClickListener2 implements DialogInterface.OnClickListener {
    final DialogHost owner;
    final String contactId;

    IgnoreContactClickListener2(DialogHost dialogHost, String contactId) {
        owner = dialogHost;
        this.contactId = contactId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        IgnoreContactClickListener.dropPicked(owner, contactId);
    }
}
