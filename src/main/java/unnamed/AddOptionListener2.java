package unnamed;

import android.content.DialogInterface;

/**
 * Item of the AlertDialog form of the add-contact options (case 12); see AddOptionListener.
 */
class AddOptionListener2 implements DialogInterface.OnClickListener {
    final DialogHost owner;

    AddOptionListener2(DialogHost dialogHost) {
        owner = dialogHost;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AddOptionListener.openOption(owner, which);
    }
}
