/*
 * Closes dialog 9 when its view button is tapped.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import tj.tcell.client.android.phone.common.ui.accounts.LoginAccountActivity;

/**
 * Dialog 9: the dismiss button closes the dialog.
 */
public class EmptyDialogListener implements View.OnClickListener {
	final LoginAccountActivity activity;
	final Dialog dialog;

	/**
	 * The dialog passed in is the one dismissed, so each shown dialog needs its own listener.
	 */
	public EmptyDialogListener(LoginAccountActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
