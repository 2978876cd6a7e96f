/*
 * Focus listener tied to the other-operator fragment; onFocusChange has an empty body, so focus
 * gains and losses trigger nothing.
 */
package unnamed;

import android.view.View;

class OtherOperatorPassportTypeFocusListener implements View.OnFocusChangeListener

{
	final NonTcellAccountStepOneFragment fragment;

	OtherOperatorPassportTypeFocusListener(NonTcellAccountStepOneFragment fragment)
	{
		this.fragment = fragment;
	}

	public void onFocusChange(View view, boolean hasFocus)
	{
	}
}
