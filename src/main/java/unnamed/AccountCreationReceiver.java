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

class AccountCreationReceiver extends BroadcastReceiver
{
	final AccountStepOneFragment fragment;

	AccountCreationReceiver(AccountStepOneFragment fragment)
	{
		this.fragment = fragment;
	}

	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		if (action == null) {
			return;
		}

		new Handler().post(new DismissProgressRunnable(this));
		if (action.equals(AccountStepOneFragment.accountCreationAction)) {

			int resultCode = intent.getIntExtra("com.argela.wirofon.AccountCreationResultCode", 500);
			String data = intent.getStringExtra("com.argela.wirofon.AccountCreationData");

			if (resultCode == 200) {

				ArrayList values = ActivateAccountIntentService.parseActivationResponse(data);

				if (values.size() != 4) {

					ConfirmationDialogFragment dialog = new ConfirmationDialogFragment();
					Bundle args = new Bundle();
					args.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 10010);
					dialog.setArguments(args);

					FragmentTransaction transaction = ((FragmentActivity)AccountStepOneFragment.activity).getSupportFragmentManager().beginTransaction();
					transaction.add(dialog, "wirofonDialogFragment");
					transaction.commitAllowingStateLoss();
				}
				else {
					String code = (String)values.get(0);
					String value1 = (String)values.get(1);
					String value2 = (String)values.get(2);
					String value3 = (String)values.get(3);
					switch (Integer.parseInt(code)) {
						case 1: {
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
						case 0: {
							new Handler().post(new ShowMessageDialogActivityRunnable(this, value1));
						} break;
						case 10: {
							new Handler().post(new ShowMessageDialogActivityRunnable2(this, value1));
						} break;
						case 13: {
							new Handler().post(new ShowMessageDialogActivityRunnable3(this, value1));
						} break;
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
}
