package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.accounts.LoginAccountActivity;

/**
 * Focus listener of the password field: when it gains focus while showing the mask of a stored
 * password, the mask is selected, so typing replaces it and leaving it keeps the stored password.
 */
public class PasswordFocusListener implements View.OnFocusChangeListener {
	/** What LoginAccountActivity writes into the password field for a stored password. */
	static final String PASSWORD_MASK = "***************";

	final LoginAccountActivity activity;

	public PasswordFocusListener(LoginAccountActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus && PASSWORD_MASK.equals(LoginAccountActivity.getPasswordInput(activity).getText().toString())) {
			LoginAccountActivity.getPasswordInput(activity).selectAll();
		}
	}
}
