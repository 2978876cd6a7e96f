package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

class ProgressDialogKeyListener2 implements DialogInterface.OnKeyListener {
	final ResetPasswordFragment fragment;

	ProgressDialogKeyListener2(ResetPasswordFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Every key event is consumed while the progress dialog is shown
		if ((event.getAction() == KeyEvent.ACTION_DOWN)
				&& (keyCode == KeyEvent.KEYCODE_BACK)) {
			return true; // Consumed
		} else {
			return true;
		}
	}
}
