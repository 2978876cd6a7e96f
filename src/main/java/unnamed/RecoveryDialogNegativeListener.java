package unnamed;

import android.app.Dialog;
import android.view.View;

import tj.tcell.client.android.phone.common.ui.accounts.LoginAccountActivity;

/**
 * Dialog 20: the negative button closes the dialog and opens the account creation for a
 * subscriber of another operator.
 */
public class RecoveryDialogNegativeListener implements View.OnClickListener {
	final LoginAccountActivity activity;
	final Dialog dialog;

	public RecoveryDialogNegativeListener(LoginAccountActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		LoginAccountActivity.startNewAccountActivity(activity, false);
	}
}
