package unnamed;

import android.content.DialogInterface;

import tj.tcell.client.android.phone.common.ui.accounts.LoginAccountActivity;

/**
 * Dialog 0 (plain alert): the negative button does nothing more; the alert closes itself.
 */
public class UnregisteredAlertNegativeListener implements DialogInterface.OnClickListener {
	final LoginAccountActivity activity;

	public UnregisteredAlertNegativeListener(LoginAccountActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
