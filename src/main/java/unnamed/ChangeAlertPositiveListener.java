/*
 * Hands the login activity to LoginAccountActivity.launchPlayStore when the confirm button is
 * pressed. No dismiss call is needed, because platform alert buttons close the alert themselves.
 */
package unnamed;

import android.content.DialogInterface;

import tj.tcell.client.android.phone.common.ui.accounts.LoginAccountActivity;

/**
 * Dialog 3 (plain alert): the confirm button opens the store listing.
 */
public class ChangeAlertPositiveListener implements DialogInterface.OnClickListener {
	final LoginAccountActivity activity;

	public ChangeAlertPositiveListener(LoginAccountActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		LoginAccountActivity.launchPlayStore(activity);
	}
}
