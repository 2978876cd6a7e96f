/*
 * Shows the server message in the confirmation dialog with key 10008 for response code 3, getting
 * the fragment manager from the activity of the receiver's fragment.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

class ShowWarningMessageRunnable implements Runnable {
	final ResetPasswordResultReceiver receiver;
	final String message;

	ShowWarningMessageRunnable(ResetPasswordResultReceiver receiver, String message) {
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
		dialog.setArguments(args);
		FragmentTransaction ft = receiver.fragment.getActivity().getSupportFragmentManager().beginTransaction();
		ft.add(dialog, "wirofonDialogFragment");
		// commitAllowingStateLoss is used because this posted work may run after the activity has
		// saved its state, where commit would throw.
		ft.commitAllowingStateLoss();								}
}
