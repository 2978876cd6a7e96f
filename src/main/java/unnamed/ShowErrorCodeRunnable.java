package unnamed;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

class ShowErrorCodeRunnable implements Runnable
{
	final AccountCreationReceiver receiver;
	final int resultCode;

	ShowErrorCodeRunnable(AccountCreationReceiver receiver, int resultCode)
	{
		this.receiver = receiver;
		this.resultCode = resultCode;
	}

	public void run()
	{
		ConfirmationDialogFragment dialog = new ConfirmationDialogFragment();
		Bundle myArgs = new Bundle();
		myArgs.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 10009);
		myArgs.putString("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentMessageKey", String.valueOf(this.resultCode));
		dialog.setArguments(myArgs);

		FragmentTransaction transaction = ((FragmentActivity) AccountStepOneFragment.activity).getSupportFragmentManager().beginTransaction();
		transaction.add(dialog, "wirofonDialogFragment");
		transaction.commitAllowingStateLoss();
	}
}
