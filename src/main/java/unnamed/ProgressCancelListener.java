package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Key listener of the pincode resend progress dialog: every key is consumed, so the back key
 * cannot close the dialog while the request runs.
 */
class ProgressCancelListener implements DialogInterface.OnKeyListener {
	final ActivationStepTwoFragment fragment;

	ProgressCancelListener(ActivationStepTwoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return true;
	}
}
