/*
 * Dialog button listener that dismisses its dialog, whichever button was pressed, and leaves
 * ResetPasswordActivity running.
 */
package unnamed;

import android.content.DialogInterface;

import tj.tcell.client.android.phone.common.ui.accounts.ResetPasswordActivity;

public class ResetPasswordDismissListener implements DialogInterface.OnClickListener{

    final ResetPasswordActivity activity;

    public ResetPasswordDismissListener(final ResetPasswordActivity startActivity){
        activity = startActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which){
        dialog.dismiss();
    }
}
