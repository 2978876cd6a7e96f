package unnamed;

import android.content.DialogInterface;

import tj.tcell.client.android.phone.common.ui.accounts.LoginAccountActivity;

/**
 * Dialog 5 (plain alert, registration error): drops the dialog so the next error builds it with its
 * own text.
 */
public class RegErrorAlertPositiveListener implements DialogInterface.OnClickListener {
	final LoginAccountActivity activity;

	public RegErrorAlertPositiveListener(LoginAccountActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.removeDialog(5);
	}
}
