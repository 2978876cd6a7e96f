package unnamed;

import android.content.DialogInterface;

import tj.tcell.client.android.phone.common.ui.accounts.LoginAccountActivity;

/**
 * Dialog 4 (plain alert): dismiss does nothing more; the alert closes itself.
 */
public class InfoAlertNeutralListener implements DialogInterface.OnClickListener {
	final LoginAccountActivity activity;

	public InfoAlertNeutralListener(LoginAccountActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
