package unnamed;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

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
		MessageDialogFragment dialog = new MessageDialogFragment();
		Bundle myArgs = new Bundle();
		myArgs.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 10009);
		myArgs.putString("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentMessageKey", String.valueOf(this.resultCode));
		dialog.g(myArgs);

		ao transaction = ((FragmentActivity) AccountStepOneFragment.activity).f().a();
		transaction.a(dialog, "wirofonDialogFragment");
		transaction.b();
	}
}
