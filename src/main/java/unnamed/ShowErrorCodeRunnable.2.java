package unnamed;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

class ShowErrorCodeRunnable implements Runnable {
	final ResetPasswordResultReceiver receiver;
	final int errorCode;

	ShowErrorCodeRunnable(ResetPasswordResultReceiver receiver, int errorCode) {
		this.receiver = receiver;
		this.errorCode = errorCode;
	}

	@Override
	public void run() {
		try {
			ConfirmationDialogFragment dialog = new ConfirmationDialogFragment();
			Bundle args = new Bundle();
			args.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 10009);
			args.putString("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentMessageKey",
					String.valueOf(errorCode));
			dialog.g(args);
			ao ft = ((FragmentActivity) ResetPasswordFragment.hostActivity).f().a();
			ft.a(dialog, "wirofonDialogFragment");
			ft.b();								
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}
}
