/*
 * Shows a message dialog with the text it was built with. It uses dialog kind 10008 and the shared
 * tag. The receiver's signupFragment must still be attached, because getActivity returns null once
 * a fragment is detached.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

class ShowWarningMessageTask
    implements Runnable
{

    ShowWarningMessageTask(AccountCreationReceiver accountcreationreceiver, String text)
    {
        super();
        receiver = accountcreationreceiver;
        message = text;
    }

    @Override
    public void run()
    {
        ConfirmationDialogFragment confirmationdialogfragment = new ConfirmationDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 10008);
        bundle.putString("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentMessageKey", message);
        // The arguments must be set before the fragment is added, so they are in place when the
        // dialog is created.
        confirmationdialogfragment.setArguments(bundle);
        // Goes through signupFragment.getActivity(), not the static hostActivity used by the account status
        // tasks.
        FragmentTransaction fragmenttransaction = receiver.signupFragment.getActivity().getSupportFragmentManager().beginTransaction();
        fragmenttransaction.add(confirmationdialogfragment, "wirofonDialogFragment");
        // commitAllowingStateLoss lets the add go through after the activity has saved its state,
        // at the risk of losing the dialog on recreation.
        fragmenttransaction.commitAllowingStateLoss();
    }

    final AccountCreationReceiver receiver;
    final String message;
}
