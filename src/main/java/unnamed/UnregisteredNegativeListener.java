package unnamed;

import android.app.Dialog;
import android.view.View;

import tj.tcell.client.android.phone.common.ui.accounts.LoginAccountActivity;

/**
 * Dialog 0: the negative button only closes the dialog and stays on the sign-in screen.
 */
public class UnregisteredNegativeListener implements View.OnClickListener {
	final LoginAccountActivity activity;
	final Dialog dialog;

	public UnregisteredNegativeListener(LoginAccountActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
