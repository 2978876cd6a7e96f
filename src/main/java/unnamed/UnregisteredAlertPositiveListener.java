package unnamed;

import android.content.DialogInterface;

import tj.tcell.client.android.phone.common.ui.accounts.LoginAccountActivity;

/**
 * Dialog 0 (plain alert): the positive button leaves the sign-in screen, as Back would.
 */
public class UnregisteredAlertPositiveListener implements DialogInterface.OnClickListener {
	final LoginAccountActivity activity;

	public UnregisteredAlertPositiveListener(LoginAccountActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
