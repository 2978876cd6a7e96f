/*
 * Single-choice listener for the AlertDialog path of PassportTypeDialogFragment. A tap sends the
 * tapped index as "selectedType" to the target fragment under request code 100006, then closes the
 * picker.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

class PassportTypeChoiceListener implements DialogInterface.OnClickListener {

    final PassportTypeDialogFragment fragment;

    PassportTypeChoiceListener(PassportTypeDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // The switch has only a default branch, so every index, 0 included, takes the same path.
        switch (id) {
            default: {
                Intent intent = new Intent();
                intent.putExtra("selectedType", id);
                // A target fragment must have been set on the dialog fragment before it is shown;
                // the call is made on it directly.
                fragment.getTargetFragment().onActivityResult(100006, Activity.RESULT_OK, intent);
                fragment.dismiss();
                break;
            }
        }
    }
}
