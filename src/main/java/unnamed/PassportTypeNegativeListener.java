/*
 * Negative-button listener for the standard AlertDialog passport picker; it dismisses the picker
 * without reporting any selection.
 */
package unnamed;

import android.content.DialogInterface;

class PassportTypeNegativeListener implements DialogInterface.OnClickListener {


    final PassportTypeDialogFragment fragment;

    PassportTypeNegativeListener(PassportTypeDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        fragment.dismiss();
    }
}
