/*
 * Shows a dialog for a numeric result code. run puts dialog kind 10009 and the code, as text, into
 * a new ConfirmationDialogFragment. It then adds the fragment under the shared tag through the
 * static host activity.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

class ShowErrorCodeDialogTask
    implements Runnable
{

    ShowErrorCodeDialogTask(AccountCreationReceiver accountcreationreceiver, int code)
    {
        super();
        receiver = accountcreationreceiver;
        resultCode = code;
    }

    @Override
    public void run()
    {
        ConfirmationDialogFragment confirmationdialogfragment = new ConfirmationDialogFragment();
        Bundle bundle = new Bundle();
        // This task uses kind 10009, while the text-message tasks use 10008.
        bundle.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 10009);
        // The code travels as a string, so a code of 7 arrives in the bundle as "7".
        bundle.putString("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentMessageKey", String.valueOf(resultCode));
        confirmationdialogfragment.setArguments(bundle);
        FragmentTransaction fragmenttransaction = ((FragmentActivity)NonTcellAccountStepOneFragment.hostActivity).getSupportFragmentManager().beginTransaction();
        fragmenttransaction.add(confirmationdialogfragment, "wirofonDialogFragment");
        // commitAllowingStateLoss lets the add go through after the activity has saved its state,
        // at the risk of losing the dialog on recreation.
        fragmenttransaction.commitAllowingStateLoss();
    }

    final AccountCreationReceiver receiver;
    final int resultCode;
}
