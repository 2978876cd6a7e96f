package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.inputmethod.InputMethodManager;

class HideKeyboardHandler extends Handler

{
	final AccountStepOneFragment fragment;

	HideKeyboardHandler(AccountStepOneFragment fragment, Looper looper)
	{
		super(looper);
		this.fragment = fragment;
	}

	public void handleMessage(Message message)
	{
		super.handleMessage(message);

		switch (message.what)
		{
			case 100:
				InputMethodManager manager = (InputMethodManager)AccountStepOneFragment.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				this.fragment.phoneNumberField.requestFocus();
				manager.hideSoftInputFromWindow(this.fragment.phoneNumberField.getWindowToken(), 0);
				this.fragment.scrollView.scrollTo(0, 0);
				break;
		}
	}
}
