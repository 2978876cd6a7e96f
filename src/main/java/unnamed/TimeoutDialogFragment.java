package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

/**
 * Shown when the activation code's countdown runs out. Resend and Cancel both report to the target
 * fragment under the target's request code (20014), the choice under
 * fragmentTwoSelectedChoiceKeyFromTimeoutDialog as "Resend" or "Cancel".
 */
public class TimeoutDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    static final String CHOICE_KEY = "tj.tcell.client.android.phone.common.ui.fragmentTwoSelectedChoiceKeyFromTimeoutDialog";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(StringIds.dialogTitle))
                .setMessage(getString(StringIds.codeTimeoutDialogMessage))
                .setPositiveButton(getString(StringIds.resendCodeButton), this)
                .setNegativeButton(android.R.string.cancel, this);
        // Back and outside taps do not close it; one of the two buttons must be chosen.
        setCancelable(false);
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        intent.putExtra(CHOICE_KEY, which == DialogInterface.BUTTON_POSITIVE ? "Resend" : "Cancel");
        Fragment target = getTargetFragment();
        if (target != null) {
            target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        }
        dismiss();
    }
}
