package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import tj.tcell.client.android.phone.common.ui.accounts.LoginAccountActivity;

/**
 * Watches the account field. The password mask stands for the stored account's password only, so
 * once the account is edited a mask left in the password field is cleared.
 */
public class AccountTextWatcher implements TextWatcher {
	final LoginAccountActivity activity;

	public AccountTextWatcher(LoginAccountActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (PasswordFocusListener.PASSWORD_MASK.equals(LoginAccountActivity.getPasswordInput(activity).getText().toString())) {
			LoginAccountActivity.getPasswordInput(activity).setText("");
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
