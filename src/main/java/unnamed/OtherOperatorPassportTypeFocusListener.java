package unnamed;

import android.view.View;

class OtherOperatorPassportTypeFocusListener implements View.OnFocusChangeListener

{
	final OtherOperatorAccountStepOneFragment fragment;

	OtherOperatorPassportTypeFocusListener(OtherOperatorAccountStepOneFragment fragment)
	{
		this.fragment = fragment;
	}

	public void onFocusChange(View view, boolean hasFocus)
	{
	}
}
