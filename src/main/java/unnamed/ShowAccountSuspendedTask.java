/*
 * Shows a message dialog with the text it was built with. run puts dialog kind 10008 and the text
 * into the arguments of a new ConfirmationDialogFragment. It then adds the fragment under a shared
 * tag through the static host activity's support fragment manager.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

class ShowAccountSuspendedTask
    implements Runnable
{

    ShowAccountSuspendedTask(AccountCreationReceiver accountcreationreceiver, String text)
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
        confirmationdialogfragment.setArguments(bundle);
        // hostActivity must be a FragmentActivity, or this cast throws.
        FragmentTransaction fragmenttransaction = ((FragmentActivity)NonTcellAccountStepOneFragment.hostActivity).getSupportFragmentManager().beginTransaction();
        fragmenttransaction.add(confirmationdialogfragment, "wirofonDialogFragment");
        // commitAllowingStateLoss lets the add go through even after the activity has saved its
        // state. The dialog may then be lost if the activity is recreated.
        fragmenttransaction.commitAllowingStateLoss();
    }

    final AccountCreationReceiver receiver;
    final String message;
}
