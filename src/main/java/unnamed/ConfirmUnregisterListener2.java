package unnamed;

import android.content.DialogInterface;

/**
 * OK of the AlertDialog form of the sign-out confirmations (cases 18 and 20); see
 * ConfirmUnregisterListener.
 */
class ConfirmUnregisterListener2 implements DialogInterface.OnClickListener {
    final DialogHost owner;

    ConfirmUnregisterListener2(DialogHost dialogHost) {
        owner = dialogHost;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.activity.showPickerDialog(19);
    }
}
