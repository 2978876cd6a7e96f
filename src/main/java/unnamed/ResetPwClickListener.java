/*
 * Handles the submit tap. An empty code shows a validation dialog. Any other code shows a progress
 * dialog and starts ResumeResetPwIntentService with the URL, phone number and code as extras.
 * ResumeResetPwReceiver later dismisses and clears the same progressDialog field through
 * DismissProgressTask2.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import tj.tcell.client.android.phone.common.ui.accounts.ResumeResetPwIntentService;

class ResetPwClickListener implements View.OnClickListener {
    final ResendPincodeResetPwFragment activity;

    ResetPwClickListener(ResendPincodeResetPwFragment activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        // Only an exactly empty string is rejected; input made only of spaces still goes to the
        // service.
        if (activity.codeEditText.getText().toString().equals("")) {
            ConfirmationDialogFragment dialogFragment = new ConfirmationDialogFragment();
            Bundle args = new Bundle();
            args.putString("tr.com.argela.client.android.phone.common.ui.fragmentOneToConfirmationPSTNNOKey", "");
            // Dialog type 20001, shown directly through show() under the shared dialog tag; the
            // other key carries an empty string.
            args.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 20001);
            dialogFragment.setArguments(args);
            dialogFragment.show(activity.getActivity().getSupportFragmentManager(), "wirofonDialogFragment");
        } else {
            // The dialog is stored on the fragment so the broadcast side can dismiss it. A spinner
            // style is used (style 0), and its key listener consumes every key, so back does not
            // close it despite setCancelable(true).
            activity.progressDialog = new ProgressDialog(activity.activityContext);
            activity.progressDialog.setMessage(activity.getResources().getString(StringIds.progressMessage));
            activity.progressDialog.setProgressStyle(0);
            activity.progressDialog.setCancelable(true);
            activity.progressDialog.setOnKeyListener(new ResetPwDialogKeyListener(this));
            activity.progressDialog.show();

            // The endpoint is the configured provisioning base plus a fixed path.
            String url = AppConfig.provisioningUrl + "/password/resumereset";
            Intent intent = new Intent(activity.getActivity(), ResumeResetPwIntentService.class);
            Bundle bundle = new Bundle();
            bundle.putString("urlForActivateAccount", url);
            bundle.putString("GSMNoForIntentService", activity.phoneNumber);
            // The code is read again at tap time, after the empty check has passed.
            bundle.putString("PincodeForIntentService", activity.codeEditText.getText().toString());
            intent.putExtras(bundle);
            activity.getActivity().startService(intent);
        }
    }
}
