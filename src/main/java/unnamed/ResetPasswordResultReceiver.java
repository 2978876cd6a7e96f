/*
 * Handles step-one result broadcasts for ResetPasswordFragment. A broadcast with an action first
 * posts DismissProgressRunnable2; then, for resetPwActionString, it reads a result code and a
 * body. Code 200 with a three-item list is dispatched on the parsed response code, a list of
 * another size shows a generic dialog, and any other result code shows an error dialog.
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

import tj.tcell.client.android.phone.common.ui.accounts.ResetPwIntentService;

class ResetPasswordResultReceiver extends BroadcastReceiver {
	final ResetPasswordFragment fragment;

	ResetPasswordResultReceiver(ResetPasswordFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action != null) {
			// A Handler created here binds to the thread running onReceive, so the posted
			// runnables run only after onReceive returns.
			Handler h = new Handler();
			h.post(new DismissProgressRunnable2(this));

			if (action.equals(ResetPasswordFragment.resetPwActionString)) {
				// Defaults to 500 when the extra is missing, which sends the broadcast down the
				// error branch.
				int resultCode = intent.getIntExtra("com.argela.wirofon.AccountCreationResultCode", 500);
				String resultData = intent.getStringExtra("com.argela.wirofon.AccountCreationData");
				if (resultCode == 200) {
					ArrayList<String> codeList = ResetPwIntentService.parseResponseList(resultData);
					// The list is read as response code, message and detail; any other size shows
					// the dialog with key 10010.
					if (codeList.size() == 3) {
						String responseCode = codeList.get(0);
						String message = codeList.get(1);
						String detail = codeList.get(2);
						// An unlisted response code does nothing beyond closing the progress
						// dialog.
						switch (Integer.parseInt(responseCode)) {
						case 1:
							// Code 1 passes message as the response type, together with detail, on
							// to the host listener.
							fragment.getActivity().runOnUiThread(new ProceedToStepTwoRunnable(this, message, detail));
							break;

						case 2:
							h = new Handler();
							h.post(new ShowResultMessageRunnable(this, message));
							break;

						case 3:
							h = new Handler();
							h.post(new ShowWarningMessageRunnable(this, message));
							break;

						case 4:
							h = new Handler();
							h.post(new ShowInfoMessageRunnable(this, message));
							break;

						case 10:
							h = new Handler();
							h.post(new ShowNotificationMessageRunnable(this, message));
							fragment.uiHandler.sendEmptyMessage(100);
							break;

						case 0:
							h = new Handler();
							h.post(new ShowSuccessMessageRunnable(this, message));
							fragment.uiHandler.sendEmptyMessage(100);
							break;
						}
					}
					else {
						ConfirmationDialogFragment dialog = new ConfirmationDialogFragment();
						Bundle args = new Bundle();
						args.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 10010);
						dialog.setArguments(args);
						FragmentTransaction ft = ((FragmentActivity) ResetPasswordFragment.hostActivity).getSupportFragmentManager().beginTransaction();
						ft.add(dialog, "wirofonDialogFragment");
						ft.commitAllowingStateLoss();								}
				}
				else {
					h = new Handler();
					h.post(new ShowErrorCodeRunnable(this, resultCode));
					fragment.uiHandler.sendEmptyMessage(100);
				}
			}
		}
	}

}
