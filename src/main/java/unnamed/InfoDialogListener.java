/*
 * Dismiss-button handler of information dialog 4: a click only dismisses the dialog given at
 * construction, leaving the activity untouched.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import tj.tcell.client.android.phone.common.ui.accounts.LoginAccountActivity;

/**
 * Dialog 4: the dismiss button closes the information dialog.
 */
public class InfoDialogListener implements View.OnClickListener {
	final LoginAccountActivity activity;
	final Dialog dialog;

	public InfoDialogListener(LoginAccountActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
