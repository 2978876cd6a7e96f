package unnamed;

import android.content.DialogInterface;

import tj.tcell.client.android.phone.common.ui.accounts.LoginAccountActivity;

/**
 * Dialog 3 (plain alert): "later" does nothing more; the alert closes itself.
 */
public class ChangeAlertNeutralListener implements DialogInterface.OnClickListener {
	final LoginAccountActivity activity;

	public ChangeAlertNeutralListener(LoginAccountActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
