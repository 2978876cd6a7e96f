package unnamed;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

class ShowMessageDialogActivityRunnable2 implements Runnable
{
	final AccountCreationReceiver receiver;
	final String message;

	ShowMessageDialogActivityRunnable2(AccountCreationReceiver receiver, String message)
	{
		this.receiver = receiver;
		this.message = message;
	}

	public void run()
	{
		MessageDialogFragment dialog = new MessageDialogFragment();
		Bundle myArgs = new Bundle();
		myArgs.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 10008);
		myArgs.putString("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentMessageKey", this.message);
		dialog.g(myArgs);

		ao transaction = ((FragmentActivity) AccountStepOneFragment.activity).f().a();
		transaction.a(dialog, "wirofonDialogFragment");
		transaction.b();
	}
}
