/*
 * Posted by onReceive for activation status 4; shows dialog 10008 with the server message through
 * the step-one fragment's own activity, added with commitAllowingStateLoss.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

class ShowMessageDialogRunnable3 implements Runnable
{
	final AccountCreationReceiver receiver;
	final String message;

	ShowMessageDialogRunnable3(AccountCreationReceiver receiver, String message)
	{
		this.receiver = receiver;
		this.message = message;
	}

	public void run()
	{
		ConfirmationDialogFragment dialog = new ConfirmationDialogFragment();
		Bundle myArgs = new Bundle();
		myArgs.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 10008);
		myArgs.putString("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentMessageKey", this.message);
		dialog.setArguments(myArgs);

		// fragment.getActivity() returns null once the fragment is detached, so this line throws
		// NullPointerException if the task runs after detachment.
		FragmentTransaction transaction = this.receiver.fragment.getActivity().getSupportFragmentManager().beginTransaction();
		transaction.add(dialog, "wirofonDialogFragment");
		transaction.commitAllowingStateLoss();
	}
}
