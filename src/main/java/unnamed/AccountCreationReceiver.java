/*
 * Turns an account creation result broadcast into UI work for one of two step-one fragments,
 * chosen by the constructor that built the receiver: a non-null signupFragment sends every
 * broadcast to onReceiveSignup, otherwise onReceive handles it for fragment. Both paths first post
 * a progress-dismiss task, then read an integer result code and a data string from the intent. A
 * 200 response is parsed into four strings, and the first string, a numeric status, picks a dialog
 * or the step-two callback. Tasks go to a Handler created on the receiving main thread, so they
 * run after onReceive returns, in the order they were posted.
 */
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
 * Handles the account creation result broadcast of either step-one fragment: the operator
 * subscriber's (fragment) or another operator's subscriber's (signupFragment), posting the matching
 * UI task for each status.
 */
class AccountCreationReceiver extends BroadcastReceiver
{
	/**
	 * Null when built for the other-operator fragment; only onReceive and the runnables it creates
	 * read it.
	 */
	final AccountStepOneFragment fragment;

	/**
	 * Leaves signupFragment null, which makes onReceive handle broadcasts itself.
	 */
	AccountCreationReceiver(AccountStepOneFragment fragment)
	{
		this.fragment = fragment;
		this.signupFragment = null;
	}

    /**
     * Leaves fragment null; the non-null signupFragment sends every broadcast to onReceiveSignup.
     */
    AccountCreationReceiver(NonTcellAccountStepOneFragment signupfragment)
    {
        super();
        this.fragment = null;
        signupFragment = signupfragment;
    }

	public void onReceive(Context context, Intent intent) {

		// This check comes before the action check, so onReceiveSignup does its own null-action
		// test.
		if (signupFragment != null) {
			onReceiveSignup(context, intent);
			return;
		}
		String action = intent.getAction();
		// An intent with no action is dropped before any dismissal is posted, so the spinner stays
		// up.
		if (action == null) {
			return;
		}

		// Posted first, so the progress dialog closes before any dialog posted below is added.
		new Handler().post(new DismissProgressRunnable(this));
		if (action.equals(AccountStepOneFragment.accountCreationAction)) {

			// With no result code the default of 500 reaches the error branch; for example it
			// posts ShowErrorCodeRunnable, which shows dialog 10009 with the message "500".
			int resultCode = intent.getIntExtra("com.argela.wirofon.AccountCreationResultCode", 500);
			String data = intent.getStringExtra("com.argela.wirofon.AccountCreationData");

			if (resultCode == 200) {

				// A response of any other size, for example three elements, shows dialog 10010
				// with no message.
				ArrayList values = ActivateAccountIntentService.parseActivationResponse(data);

				if (values.size() != 4) {

					ConfirmationDialogFragment dialog = new ConfirmationDialogFragment();
					Bundle args = new Bundle();
					args.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 10010);
					dialog.setArguments(args);

					// Goes through the static activity set in onAttach; commitAllowingStateLoss
					// lets the dialog be added even after the host has saved its state.
					FragmentTransaction transaction = ((FragmentActivity)AccountStepOneFragment.activity).getSupportFragmentManager().beginTransaction();
					transaction.add(dialog, "wirofonDialogFragment");
					transaction.commitAllowingStateLoss();
				}
				else {
					String code = (String)values.get(0);
					String value1 = (String)values.get(1);
					String value2 = (String)values.get(2);
					String value3 = (String)values.get(3);
					// A non-numeric code throws NumberFormatException out of onReceive after the
					// dismiss task has already been posted.
					switch (Integer.parseInt(code)) {
						case 1: {
							// runOnUiThread runs at once when already on the UI thread, so status
							// 1 reaches the step-two callback before the posted dismissal.
							// Example: the response ["1", a, b, c] calls
							// listener.onActivationResult(a, b, c, phone, true).
							this.fragment.getActivity().runOnUiThread(new ActivationResultRunnable(this, value1, value2, value3));
						} break;
						case 2: {
							new Handler().post(new ShowMessageDialogRunnable(this, value1));
						} break;
						case 3: {
							new Handler().post(new ShowMessageDialogRunnable2(this, value1));
						} break;
						case 4: {
							new Handler().post(new ShowMessageDialogRunnable3(this, value1));
						} break;
						// Statuses 0, 10 and 13 add dialog 10008 through the static activity,
						// while statuses 2 to 4 go through fragment.getActivity().
						case 0: {
							new Handler().post(new ShowMessageDialogActivityRunnable(this, value1));
						} break;
						case 10: {
							new Handler().post(new ShowMessageDialogActivityRunnable2(this, value1));
						} break;
						case 13: {
							new Handler().post(new ShowMessageDialogActivityRunnable3(this, value1));
						} break;
						// Any other status, 18 included, only gets the progress dismissal.
						default:
							break;
					}

				}
			}
			else {
				new Handler().post(new ShowErrorCodeRunnable(this, resultCode));
			}
		}
	}

    /**
     * Follows the same steps as onReceive for the other-operator fragment. Differences: status 1
     * is posted through a Handler rather than run at once, status 18 has a case of its own, and
     * uiHandler also receives message 100 on some outcomes.
     */
    private void onReceiveSignup(Context context, Intent intent)
    {
        String action = intent.getAction();
        // A null action is ignored and nothing is dismissed.
        if(action != null)
        {
            (new Handler()).post(new DismissProgressTask(this));
            if(action.equals(NonTcellAccountStepOneFragment.ACCOUNT_CREATION_ACTION))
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
                    // A non-200 code both posts its error dialog and sends message 100, as the
                    // final statuses do.
                    signupFragment.uiHandler.sendEmptyMessage(100);
                }
            }
        }
    }

    /**
     * Null when built for AccountStepOneFragment; whether it is null is the only switch between
     * the two receive paths.
     */
    final NonTcellAccountStepOneFragment signupFragment;
}
