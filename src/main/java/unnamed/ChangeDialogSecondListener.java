/*
 * Dismisses the custom update dialog given at construction and does nothing else. The confirm
 * counterpart also opens the store listing.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import tj.tcell.client.android.phone.common.ui.accounts.LoginAccountActivity;

/**
 * Dialog 3: "later" only closes the dialog.
 */
public class ChangeDialogSecondListener implements View.OnClickListener {
	final LoginAccountActivity activity;
	final Dialog dialog;

	public ChangeDialogSecondListener(LoginAccountActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
