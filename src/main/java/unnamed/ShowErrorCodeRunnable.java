/*
 * Builds dialog 10009 with the result code as its message text, for example 404 becomes "404", and
 * adds it with commitAllowingStateLoss so it can appear after the host has saved its state. The
 * account branch uses AccountStepOneFragment.activity and lets exceptions propagate. The reset
 * branch uses ResetPasswordFragment's static host activity and catches IllegalStateException from
 * the transaction, only printing it.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

/**
 * Shows dialog 10009 with a non-200 result code, for the account creation receiver or for the
 * password reset receiver (resetReceiver).
 */
class ShowErrorCodeRunnable implements Runnable
{
	/**
	 * Null when built for the password reset receiver.
	 */
	final AccountCreationReceiver receiver;
	final int resultCode;

	ShowErrorCodeRunnable(AccountCreationReceiver receiver, int resultCode)
	{
		this.receiver = receiver;
		this.resultCode = resultCode;
		this.resetReceiver = null;
	}

	ShowErrorCodeRunnable(ResetPasswordResultReceiver receiver, int errorCode) {
		this.resetReceiver = receiver;
		this.resultCode = errorCode;
		this.receiver = null;
	}

	public void run()
	{
		if (resetReceiver != null) {
			runForReset();
			return;
		}
		ConfirmationDialogFragment dialog = new ConfirmationDialogFragment();
		Bundle myArgs = new Bundle();
		myArgs.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 10009);
		myArgs.putString("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentMessageKey", String.valueOf(this.resultCode));
		dialog.setArguments(myArgs);
		// The host must be a FragmentActivity or the cast throws ClassCastException.
		FragmentTransaction transaction = ((FragmentActivity) AccountStepOneFragment.activity).getSupportFragmentManager().beginTransaction();
		transaction.add(dialog, "wirofonDialogFragment");
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Non-null only from the reset constructor; run checks it first to choose runForReset.
	 */
	final ResetPasswordResultReceiver resetReceiver;

	private void runForReset() {
		try {
			ConfirmationDialogFragment dialog = new ConfirmationDialogFragment();
			Bundle args = new Bundle();
			args.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 10009);
			args.putString("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentMessageKey",
					String.valueOf(resultCode));
			dialog.setArguments(args);
			FragmentTransaction ft = ((FragmentActivity) ResetPasswordFragment.hostActivity).getSupportFragmentManager().beginTransaction();
			ft.add(dialog, "wirofonDialogFragment");
			ft.commitAllowingStateLoss();								
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}
}
