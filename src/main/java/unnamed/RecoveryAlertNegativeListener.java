package unnamed;

import android.content.DialogInterface;

import tj.tcell.client.android.phone.common.ui.accounts.LoginAccountActivity;

/**
 * Dialog 20 (plain alert): opens the account creation for a subscriber of another operator.
 */
public class RecoveryAlertNegativeListener implements DialogInterface.OnClickListener {
	final LoginAccountActivity activity;

	public RecoveryAlertNegativeListener(LoginAccountActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		LoginAccountActivity.startNewAccountActivity(activity, false);
	}
}
