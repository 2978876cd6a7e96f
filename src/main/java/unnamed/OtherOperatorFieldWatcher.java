/*
 * Re-evaluates the other-operator form's submit button on every text change of a watched field,
 * during the edit rather than after it; the before and after hooks do nothing.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

class OtherOperatorFieldWatcher implements TextWatcher

{
	final NonTcellAccountStepOneFragment fragment;

	OtherOperatorFieldWatcher(NonTcellAccountStepOneFragment fragment)
	{
		this.fragment = fragment;
	}

	public void onTextChanged(CharSequence text, int start, int before, int count)
	{
		this.fragment.updateSubmitEnabled();
	}

	public void beforeTextChanged(CharSequence text, int start, int count, int after)
	{
	}

	public void afterTextChanged(Editable editable)
	{
	}
}
