package unnamed;

import android.app.Dialog;
import android.view.View;

import tj.tcell.client.android.phone.common.ui.accounts.LoginAccountActivity;

/**
 * Dialog 0, shown on Back while signed out: the positive button closes the dialog and leaves the
 * sign-in screen, as Back would.
 */
public class UnregisteredPositiveListener implements View.OnClickListener {
	final LoginAccountActivity activity;
	final Dialog dialog;

	public UnregisteredPositiveListener(LoginAccountActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		activity.finish();
	}
}
