package unnamed;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

class ShowNotificationMessageRunnable implements Runnable {
	final ResetPasswordResultReceiver receiver;
	final String message;

	ShowNotificationMessageRunnable(ResetPasswordResultReceiver receiver, String message) {
		this.receiver = receiver;
		this.message = message;
	}

	@Override
	public void run() {
		ConfirmationDialogFragment dialog = new ConfirmationDialogFragment();
		Bundle args = new Bundle();
		args.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 10008);
		args.putString("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentMessageKey",
				message);
		dialog.g(args);
		ao ft = ((FragmentActivity) ResetPasswordFragment.hostActivity).f().a();
		ft.a(dialog, "wirofonDialogFragment");
		ft.b();								
	}
}
