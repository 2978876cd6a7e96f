package unnamed;

import android.view.KeyEvent;
import android.view.View;

class OtherOperatorEnterKeyListener implements View.OnKeyListener

{
	final NonTcellAccountStepOneFragment fragment;

	OtherOperatorEnterKeyListener(NonTcellAccountStepOneFragment fragment)
	{
		this.fragment = fragment;
	}

	public boolean onKey(View view, int keyCode, KeyEvent event)
	{
		boolean handled = false;

		// enter key
		if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))
		{
			this.fragment.surnameField.clearFocus();

			// click on the next field (passport type field) to move on to it
			this.fragment.passportTypeView.performClick();
			handled = true;
		}

		return handled;
	}
}
