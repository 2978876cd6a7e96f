package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import tj.tcell.client.android.phone.common.ui.accounts.LoginAccountActivity;

/**
 * Watches the password field. Deleting from the password mask clears the whole mask, so what is
 * left is never taken for a typed password.
 */
public class PasswordTextWatcher implements TextWatcher {
	final LoginAccountActivity activity;
	private boolean wasMask = false;

	public PasswordTextWatcher(LoginAccountActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		wasMask = PasswordFocusListener.PASSWORD_MASK.equals(s.toString());
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Only a shortened mask is cleared; text typed over the mask stays.
		if (wasMask && s.length() > 0 && s.length() < PasswordFocusListener.PASSWORD_MASK.length()
				&& s.toString().replace("*", "").length() == 0) {
			wasMask = false;
			LoginAccountActivity.getPasswordInput(activity).setText("");
		}
	}
}
