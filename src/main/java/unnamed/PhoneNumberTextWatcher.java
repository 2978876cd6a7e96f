package unnamed;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/**
 * Keeps the password reset's submit button enabled exactly while the number field has text.
 */
class PhoneNumberTextWatcher implements TextWatcher {
	final ResetPasswordFragment fragment;

	PhoneNumberTextWatcher(ResetPasswordFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		fragment.submitButton.setEnabled(!TextUtils.isEmpty(s));
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
