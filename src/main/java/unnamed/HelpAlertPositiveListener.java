package unnamed;

import android.content.DialogInterface;

import tj.tcell.client.android.phone.common.ui.accounts.LoginAccountActivity;

/**
 * Dialog 21 (plain alert): its button does nothing more; the alert closes itself.
 */
public class HelpAlertPositiveListener implements DialogInterface.OnClickListener {
	final LoginAccountActivity activity;

	public HelpAlertPositiveListener(LoginAccountActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
