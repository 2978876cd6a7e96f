/*
 * Closes help dialog 21 when its view button is tapped.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import tj.tcell.client.android.phone.common.ui.accounts.LoginAccountActivity;

/**
 * Dialog 21 (help): its button closes the dialog.
 */
public class HelpDialogListener implements View.OnClickListener {
	final LoginAccountActivity activity;
	final Dialog dialog;

	/**
	 * The dialog passed in is the one dismissed, so each shown dialog needs its own listener.
	 */
	public HelpDialogListener(LoginAccountActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
