/*
 * Re-evaluates the step-one submit button on each edit of the phone field, so the button enables
 * as soon as the number reaches 12 characters with the box checked.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

class PhoneTextWatcher implements TextWatcher

{
	final AccountStepOneFragment fragment;

	PhoneTextWatcher(AccountStepOneFragment fragment)
	{
		this.fragment = fragment;
	}

	public void onTextChanged(CharSequence text, int start, int before, int count)
	{
		this.fragment.updateSubmitButton();
	}

	public void beforeTextChanged(CharSequence text, int start, int count, int after)
	{
	}

	public void afterTextChanged(Editable editable)
	{
	}
}
