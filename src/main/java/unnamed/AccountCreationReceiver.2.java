package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;

import tj.tcell.client.android.phone.common.ui.accounts.ActivateAccountIntentService;

/**
 * Handles the account creation result broadcast and posts the matching UI task for each status.
 */
class AccountCreationReceiver extends BroadcastReceiver
{

    AccountCreationReceiver(NonTcellAccountStepOneFragment signupfragment)
    {
        super();
        signupFragment = signupfragment;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if(action != null)
        {
            (new Handler()).post(new DismissProgressTask(this));
            if(action.equals(NonTcellAccountStepOneFragment.accountCreationAction))
            {
                // A missing result code defaults to 500, which takes the error code dialog branch.
                int resultCode = intent.getIntExtra("com.argela.wirofon.AccountCreationResultCode", 500);
                String data = intent.getStringExtra("com.argela.wirofon.AccountCreationData");
                if(resultCode == 200)
                {
                    // Only a four-element response is used: status, message, account name and
                    // token. Any other size shows dialog 10010.
                    ArrayList arraylist = ActivateAccountIntentService.parseActivationResponse(data);
                    if(arraylist.size() == 4)
                    {
                        String status = (String)arraylist.get(0);
                        String message = (String)arraylist.get(1);
                        String accountName = (String)arraylist.get(2);
                        String accountToken = (String)arraylist.get(3);
                        // A non-numeric status makes parseInt throw NumberFormatException out of
                        // onReceive.
                        switch(Integer.parseInt(status))
                        {
                        case 1:
                            (new Handler()).post(new SubmitAccountFormTask(this, message, accountName, accountToken));
                            break;

                        case 2:
                            (new Handler()).post(new ShowErrorMessageTask(this, message));
                            break;

                        case 3:
                            (new Handler()).post(new ShowWarningMessageTask(this, message));
                            break;

                        case 4:
                            (new Handler()).post(new ShowInfoMessageTask(this, message));
                            break;

                        // Unlisted statuses are ignored and leave the form as it is.
                        default:
                            break;

                        case 0:
                            (new Handler()).post(new ShowAccountActivatedTask(this, message));
                            // Statuses 0, 10, 13 and 18 also send message 100 to uiHandler after
                            // posting their dialog; statuses 1 to 4 do not.
                            signupFragment.uiHandler.sendEmptyMessage(100);
                            break;

                        case 10:
                            (new Handler()).post(new ShowAccountLinkedTask(this, message));
                            signupFragment.uiHandler.sendEmptyMessage(100);
                            break;

                        case 13:
                            (new Handler()).post(new ShowAccountPendingTask(this, message));
                            signupFragment.uiHandler.sendEmptyMessage(100);
                            break;

                        case 18:
                            (new Handler()).post(new ShowAccountSuspendedTask(this, message));
                            signupFragment.uiHandler.sendEmptyMessage(100);
                            break;
                        }
                    } else
                    {
                        ConfirmationDialogFragment confirmationdialogfragment = new ConfirmationDialogFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 10010);
                        confirmationdialogfragment.setArguments(bundle);
                        // Uses the static hostActivity, which must be a FragmentActivity or the
                        // cast throws ClassCastException.
                        FragmentTransaction fragmenttransaction = ((FragmentActivity)NonTcellAccountStepOneFragment.hostActivity).getSupportFragmentManager().beginTransaction();
                        fragmenttransaction.add(confirmationdialogfragment, "wirofonDialogFragment");
                        fragmenttransaction.commitAllowingStateLoss();
                    }
                } else
                {
                    (new Handler()).post(new ShowErrorCodeDialogTask(this, resultCode));
                    signupFragment.uiHandler.sendEmptyMessage(100);
                }
            }
        }
    }

    final NonTcellAccountStepOneFragment signupFragment;
}
