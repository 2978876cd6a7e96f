/*
 * Handles a submit click on the step-two fragment: an empty pin field shows a confirmation dialog.
 * Otherwise a spinner dialog is stored in fragment.progressDialog, where
 * ResumeActivationReceiver's tasks later dismiss it, and ResumeActivationIntentService is started
 * with the chosen URL, the msisdn and the pin.
 */
package unnamed;

import tj.tcell.client.android.phone.chigap.R;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import tj.tcell.client.android.phone.common.ui.accounts.ResumeActivationIntentService;

class ResumeActivationClickListener implements View.OnClickListener {
	final ActivationStepTwoFragment fragment;
	
	ResumeActivationClickListener(ActivationStepTwoFragment why){
		fragment = why;
	}
	
	@Override
	public void onClick(View view){
		fragment.hideKeyboard();
		// If pin code field is empty
		if (fragment.pinCodeField.getText().toString().equals("")) {
			// Only an exactly empty string counts as empty; a pin of spaces is sent on to the
			// service.
			ConfirmationDialogFragment alert = new ConfirmationDialogFragment();
			Bundle bundle = new Bundle();
			bundle.putString("tr.com.argela.client.android.phone.common.ui.fragmentOneToConfirmationPSTNNOKey", "");
			bundle.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 20001);
			alert.setArguments(bundle);
			// DialogFragment.show commits with commit(), so it throws IllegalStateException if the
			// activity has already saved its state.
			alert.show(fragment.getActivity().getSupportFragmentManager(), "wirofonDialogFragment");

		} 
		// If it is filled, try to fetch the account
		else {
			// Start progress panel
			fragment.progressDialog = new ProgressDialog(fragment.hostContext);
			if(fragment.skipDetails)
				fragment.progressDialog.setMessage(fragment.getResources().getString(R.string.progressWait));
			else
				fragment.progressDialog.setMessage(fragment.getResources().getString(R.string.progressWait));
			// Set its style
			fragment.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// It is cancellable
			fragment.progressDialog.setCancelable(true);

			// This listener consumes every key, so back cannot cancel the dialog despite
			// setCancelable(true).
			fragment.progressDialog.setOnKeyListener(new ProgressDialogKeyListener(this));
			// Show progress panel
			fragment.progressDialog.show();

			// Set url to call
			String url = AppConfig.provisioningUrl + "/subscription/resumeactivation";
			String urlForActivateAccount = url;
			// skipDetails keeps the plain resume path; without it the request goes to the longer
			// alternate path.
			if(!fragment.skipDetails)
				urlForActivateAccount = AppConfig.provisioningUrl + "/subscription/resumeactivation/nontcell";
			Intent accountIntent = new Intent(fragment.getActivity(), ResumeActivationIntentService.class);
			Bundle IntentBundle = new Bundle();
			IntentBundle.putString("urlForActivateAccount", urlForActivateAccount);
			IntentBundle.putString("MSISDNNoForIntentService", fragment.msisdn);
	
			// ResumeActivationReceiver reads this field again when it chains to the finalize
			// request, so it should hold the same text until that reply arrives.
			IntentBundle.putString("PincodeForIntentService", fragment.pinCodeField.getText().toString());
			
			accountIntent.putExtras(IntentBundle);
			// Start the Intent Service
			fragment.getActivity().startService(accountIntent);
		} // end of else
	}// end of method onClick
}
