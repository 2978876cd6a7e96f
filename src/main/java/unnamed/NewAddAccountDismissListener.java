/*
 * Dialog button listener that dismisses the dialog it belongs to, whichever button was pressed,
 * and leaves the activity running.
 */
package unnamed;

import android.content.DialogInterface;

import tj.tcell.client.android.phone.common.ui.accounts.NewAddAccountActivity;

public class NewAddAccountDismissListener implements DialogInterface.OnClickListener{

    final NewAddAccountActivity activity;

    public NewAddAccountDismissListener(final NewAddAccountActivity startActivity){
        activity = startActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which){
        dialog.dismiss();
    }
}
