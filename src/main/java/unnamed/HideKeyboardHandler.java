/*
 * Runs on the main looper for whichever fragment built it. resetFragment is non-null only from the
 * ResetPasswordFragment constructor, and it decides which branch handles the message; message
 * codes other than 100 do nothing.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.inputmethod.InputMethodManager;

/**
 * Message 100 focuses the number field, hides the keyboard and scrolls back to the top, on the
 * account step-one fragment or, when built with it, on the password reset fragment.
 */
class HideKeyboardHandler extends Handler

{
	/**
	 * Null when built for ResetPasswordFragment.
	 */
	final AccountStepOneFragment fragment;

	HideKeyboardHandler(AccountStepOneFragment fragment, Looper looper)
	{
		super(looper);
		this.fragment = fragment;
		this.resetFragment = null;
	}

	final ResetPasswordFragment resetFragment;

	HideKeyboardHandler(ResetPasswordFragment fragment, Looper looper) {
		super(looper);
		this.resetFragment = fragment;
		this.fragment = null;
	}

	public void handleMessage(Message message)
	{
		super.handleMessage(message);
		if (resetFragment != null) {
			handleResetMessage(message);
			return;
		}

		switch (message.what)
		{
			case 100:
				// Gets the input method service from the static activity, so only onAttach has to
				// have run. Focus is requested first so that the window token passed to the hide
				// call comes from the number field.
				InputMethodManager manager = (InputMethodManager)AccountStepOneFragment.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				this.fragment.phoneNumberField.requestFocus();
				manager.hideSoftInputFromWindow(this.fragment.phoneNumberField.getWindowToken(), 0);
				this.fragment.scrollView.scrollTo(0, 0);
				break;
		}
	}

	private void handleResetMessage(Message msg) {
		switch(msg.what)
		{
		case 100:
			// The reset branch reads ResetPasswordFragment's static host activity and its phone
			// and scroll views.
			InputMethodManager imm = (InputMethodManager)ResetPasswordFragment.hostActivity.getSystemService(
					Context.INPUT_METHOD_SERVICE);
			resetFragment.phoneEditText.requestFocus();
			imm.hideSoftInputFromWindow(resetFragment.phoneEditText.getWindowToken(), 0);
			resetFragment.scrollView.scrollTo( 0, 0 );
			break;
		}
	}
}
