package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

import tj.tcell.client.android.phone.common.ui.accounts.LoginAccountActivity;

/**
 * Key listener of the registering progress dialog: every key is consumed, so Back cannot close the
 * dialog while the registration runs.
 */
public class RegisteringKeyListener implements DialogInterface.OnKeyListener {
	final LoginAccountActivity activity;

	public RegisteringKeyListener(LoginAccountActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return true;
	}
}
