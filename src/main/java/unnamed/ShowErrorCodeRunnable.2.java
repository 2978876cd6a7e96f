package unnamed;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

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
			dialog.setArguments(args);
			FragmentTransaction ft = ((FragmentActivity) ResetPasswordFragment.hostActivity).getSupportFragmentManager().beginTransaction();
			ft.add(dialog, "wirofonDialogFragment");
			ft.commitAllowingStateLoss();								
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}
}
