package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.inputmethod.InputMethodManager;

class HideKeyboardHandler extends Handler {
	final ResetPasswordFragment fragment;

	HideKeyboardHandler(ResetPasswordFragment fragment, Looper looper) {
		super(looper);
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch(msg.what)
		{
		case 100:
			InputMethodManager imm = (InputMethodManager)ResetPasswordFragment.hostActivity.getSystemService(
					Context.INPUT_METHOD_SERVICE);
			fragment.phoneEditText.requestFocus();
			imm.hideSoftInputFromWindow(fragment.phoneEditText.getWindowToken(), 0);
			fragment.scrollView.scrollTo( 0, 0 );
			break;
		}
	}

}
