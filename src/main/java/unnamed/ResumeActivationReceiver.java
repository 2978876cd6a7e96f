/*
 * Handles the resumeActionName broadcast that reports the outcome of a resume-activation request.
 * Any non-null action first clears the fragment's stored credentials; the matching action is then
 * checked by HTTP result code, by whether a body is present, and by a parsed map with "code" and
 * "message" keys. Status 1 either finishes activation, storing the returned username and password
 * and showing the congratulations screen, or, without skipDetails, sends the pin, images and
 * address to FinalizeActivationIntentService while the progress dialog stays up. Most other
 * outcomes add a dialog, post a dismiss task and send uiHandler a reset code.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;

import java.util.HashMap;

import tj.tcell.client.android.phone.common.ui.accounts.FinalizeActivationIntentService;
import tj.tcell.client.android.phone.common.ui.accounts.ResumeActivationIntentService;

class ResumeActivationReceiver extends BroadcastReceiver {
	/**
	 * Owning fragment; credentials, progress dialog, pin field, image and address values and
	 * uiHandler are all read or written through it.
	 */
	final ActivationStepTwoFragment fragment;
	
	
	ResumeActivationReceiver(ActivationStepTwoFragment why){
		super();
		fragment=why;
	}
	
    @Override
    public void onReceive(Context context, Intent intent) {
        // Get the action
        String action = intent.getAction();
        // If action is null, then do nothing
        if (action != null) {
            // Reset on every non-null action, matching or not, so both fields hold values only
            // when the status-1 branch below sets them.
            fragment.accountUsername = null;
            fragment.accountPassword = null;

            // With skipDetails the dialog is dismissed up front for every outcome. Without it,
            // dismissal is left to the per-status branches; the branches for a missing, unparsable
            // or wrongly sized body post no dismiss task, and the finalize chain keeps the dialog
            // showing.
            if (fragment.skipDetails) {
                (new Handler()).post(new DismissProgressOnStatusTask(this));
            }

            // Compare the retrieved action with the action of interest
            if (action.equals(ActivationStepTwoFragment.resumeActionName)) {
                // A missing result-code extra counts as 500 and takes the failure branch, whose
                // dialog then shows "500".
                int resultCode = intent.getIntExtra("com.argela.wirofon.AccountCreationResultCode", 500);
                String dataBackup = intent.getStringExtra("com.argela.wirofon.AccountCreationData");

                if (resultCode == 200) {
                    if (dataBackup == null) {
                        //ERROR
                        ConfirmationDialogFragment alert = new ConfirmationDialogFragment();
                        // Pass the int as an arguement
                        Bundle bundle = new Bundle();
                        // No body on a 200 reply gives an error dialog without message or target,
                        // then code 200 so the handler clears and refocuses the pin.
                        bundle.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 10010);
                        alert.setArguments(bundle);
                        FragmentTransaction ft = fragment.getActivity().getSupportFragmentManager().beginTransaction();
                        // Create and show the dialog
                        ft.add(alert, "wirofonDialogFragment");
                        ft.commitAllowingStateLoss();

                        fragment.uiHandler.sendEmptyMessage(200);

                    } else {
                        // Null means the body couldn't be parsed; otherwise entries are read by
                        // key, not by position.
                        HashMap<String, String> responseList = ResumeActivationIntentService.parseResponseMap(dataBackup);

                        // If it can not be parsed properly, return
                        if (responseList == null) { //ERROR
                            ConfirmationDialogFragment alert = new ConfirmationDialogFragment();
                            // Pass the int as an arguement
                            Bundle bundle = new Bundle();
                            bundle.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 10010);
                            alert.setArguments(bundle);
                            FragmentTransaction ft = fragment.getActivity().getSupportFragmentManager().beginTransaction();
                            // Create and show the dialog
                            ft.add(alert, "wirofonDialogFragment");
                            ft.commitAllowingStateLoss();
                            fragment.uiHandler.sendEmptyMessage(200);
                        } else if (responseList.size() == 6 || responseList.size() == 4) {
                            // Only maps of four or six entries are read; a map of five, for
                            // example, takes the last else, which shows the 10010 dialog and sends
                            // nothing to uiHandler. A missing "code" entry makes parseInt below
                            // throw NumberFormatException.
                            String customerCode = responseList.get("code");
                            String customerMessage = responseList.get("message");

                            // Handled statuses are 0, 1, 2, 3, 5, 6 and 7, and anything else
                            // reaches default; a parseInt exception is not caught in this method.
                            switch (Integer.parseInt(customerCode)) {
                                case 0:
                                    (new Handler()).post(new DismissProgressOnSuccessTask(this));
                                    // Set the fragment parameters as the value
                                    // of response from server
                                    ConfirmationDialogFragment alert6 = new ConfirmationDialogFragment();
                                    // Pass the int as an arguement
                                    Bundle bundle6 = new Bundle();
                                    // Status 0 shows the server message with this dialog code and
                                    // no target fragment, then code 100 clears the pin.
                                    bundle6.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 20006);
                                    bundle6.putString("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentMessageKey", customerMessage);
                                    alert6.setArguments(bundle6);
                                    // Create a fragment transaction object for
                                    // the
                                    // transactions to be done with the fragment
                                    FragmentTransaction ft6 = fragment.getActivity().getSupportFragmentManager().beginTransaction();
                                    // Create and show the dialog
                                    ft6.add(alert6, "wirofonDialogFragment");
                                    ft6.commitAllowingStateLoss();

                                    fragment.uiHandler.sendEmptyMessage(100);
                                    break;
                                case 1:
                                    // With skipDetails, status 1 finishes here: stored user
                                    // preferences are cleared, and the returned username and
                                    // password are put on the fragment before showCongratsScreen
                                    // is called.
                                    if (fragment.skipDetails) {
                                        // Clean everything
                                        UserPreferences.clearUserPreferences(fragment.getActivity().getApplicationContext());

                                        fragment.accountUsername = responseList.get("username");
                                        fragment.accountPassword = responseList.get("password");

                                        // Set username and password
                                        fragment.showCongratsScreen();
                                        // This break sits inside the if, so the finalize request
                                        // below is sent only when skipDetails is false.
                                        break;
                                    }
                                    // The progress dialog stays up for the next request;
                                    // SetProgressMessageTask sets its message on the UI thread,
                                    // running at once if this is already the UI thread.
                                    fragment.getActivity().runOnUiThread(new SetProgressMessageTask(this));

                                    // This branch runs only without skipDetails, so finalize
                                    // always goes to the alternate path, matching the resume URL
                                    // chosen in that case.
                                    String urlForActivateAccount = AppConfig.provisioningUrl + "/subscription/finalizeactivation/nontcell";

                                    Intent accountIntent = new Intent(fragment.getActivity(), FinalizeActivationIntentService.class);

                                    Bundle IntentBundle = new Bundle();

                                    IntentBundle.putString("urlForActivateAccount", urlForActivateAccount);
                                    IntentBundle.putString("MSISDNNoForIntentService", fragment.msisdn);
                                    // The pin is read again from the field rather than from the
                                    // reply, so the field must still hold the submitted text.
                                    IntentBundle.putString("PincodeForIntentService", fragment.pinCodeField.getText().toString());
                                    // Front image, address image and postal address are taken from
                                    // the fragment as they stand now; a null field is passed as a
                                    // null extra.
                                    IntentBundle.putString("fileNameImageFront", fragment.frontImageUri);
                                    IntentBundle.putString("fileNameImageAddress", fragment.addressImageUri);
                                    IntentBundle.putString("passportType", fragment.postalAddress);
                                    accountIntent.putExtras(IntentBundle);

                                    // Start the Intent Service
                                    fragment.getActivity().startService(accountIntent);
                                    break;
                                // Status 2 posts its own dismiss task and shows the server message
                                // with dialog code 10008, with no target fragment set.
                                case 2:
                                    (new Handler()).post(new DismissProgressOnDuplicateTask(this));
                                    // Set the fragment parameters as the value
                                    // of response from server
                                    ConfirmationDialogFragment alert4 = new ConfirmationDialogFragment();
                                    // Pass the int as an arguement
                                    Bundle bundle4 = new Bundle();
                                    bundle4.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 10008);
                                    bundle4.putString("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentMessageKey", customerMessage);
                                    alert4.setArguments(bundle4);
                                    // Create a fragment transaction object for
                                    // the
                                    // transactions to be done with the fragment
                                    FragmentTransaction ft4 = fragment.getActivity().getSupportFragmentManager().beginTransaction();
                                    // Create and show the dialog
                                    ft4.add(alert4, "wirofonDialogFragment");
                                    ft4.commitAllowingStateLoss();

                                    fragment.uiHandler.sendEmptyMessage(100);
                                    break;
                                case 3:
                                    (new Handler()).post(new DismissProgressOnBlockedTask(this));

                                    // Set the fragment parameters as the value
                                    // of response from server
                                    ConfirmationDialogFragment alert5 = new ConfirmationDialogFragment();
                                    // Pass the int as an arguement
                                    Bundle bundle5 = new Bundle();
                                    // Status 3 uses dialog code 20005; like 0, 2 and 5 it sends
                                    // 100, so the pin field is cleared.
                                    bundle5.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 20005);
                                    bundle5.putString("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentMessageKey", customerMessage);
                                    alert5.setArguments(bundle5);
                                    // Create a fragment transaction object for
                                    // the
                                    // transactions to be done with the fragment
                                    FragmentTransaction ft5 = fragment.getActivity().getSupportFragmentManager().beginTransaction();
                                    // Create and show the dialog
                                    ft5.add(alert5, "wirofonDialogFragment");
                                    ft5.commitAllowingStateLoss();

                                    fragment.uiHandler.sendEmptyMessage(100);
                                    break;
                                case 5:
                                    (new Handler()).post(new DismissProgressOnErrorTask(this));
                                    ConfirmationDialogFragment alert2 = new ConfirmationDialogFragment();
                                    // Pass the int as an arguement
                                    Bundle bundle2 = new Bundle();
                                    // Status 5 uses dialog code 20002 with the server message.
                                    bundle2.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 20002);
                                    bundle2.putString("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentMessageKey", customerMessage);
                                    alert2.setArguments(bundle2);
                                    // Create a fragment transaction object for
                                    // the
                                    // transactions to be done with the fragment
                                    FragmentTransaction ft2 = fragment.getActivity().getSupportFragmentManager().beginTransaction();
                                    // Create and show the dialog
                                    ft2.add(alert2, "wirofonDialogFragment");
                                    ft2.commitAllowingStateLoss();

                                    fragment.uiHandler.sendEmptyMessage(100);
                                    break;
                                case 6:
                                    (new Handler()).post(new DismissProgressOnRetryTask(this));
                                    ConfirmationDialogFragment alert3 = new ConfirmationDialogFragment();
                                    // Pass the int as an arguement
                                    Bundle bundle3 = new Bundle();
                                    // Status 6 shows dialog code 20003 but sends no uiHandler
                                    // message, so the entered pin stays in the field.
                                    bundle3.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 20003);
                                    bundle3.putString("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentMessageKey", customerMessage);
                                    alert3.setArguments(bundle3);
                                    FragmentTransaction ft3 = fragment.getActivity().getSupportFragmentManager().beginTransaction();
                                    // Create and show the dialog
                                    ft3.add(alert3, "wirofonDialogFragment");
                                    ft3.commitAllowingStateLoss();
                                    break;
                                case 7:
                                    (new Handler()).post(new DismissProgressOnLimitTask(this));
                                    // Set the fragment parameters as the value
                                    // of response from server
                                    try{
	                        			// Status 7 shows a different dialog class whose result
	                        			// goes to the fragment tagged "accountStepTwo" under
	                        			// request code 20015. show() commits with commit(), which
	                        			// throws IllegalStateException after the activity has
	                        			// saved its state; that is caught and logged, so the 700
	                        			// message below is still sent.
	                        			MaxTrialDialogFragment maxTrialDialog = new MaxTrialDialogFragment();
	    							    maxTrialDialog.setTargetFragment(fragment.getActivity().getSupportFragmentManager().findFragmentByTag("accountStepTwo"), 20015);
	    							    Bundle maxTrialBundle = new Bundle();  
	    							    maxTrialBundle.putString("message",  customerMessage); 
	    							    maxTrialDialog.setArguments(maxTrialBundle);
	    							    maxTrialDialog.show(fragment.getActivity().getSupportFragmentManager(), "maxTrialCountReachedDialogFragment");
                                    } catch(IllegalStateException e){
                                		e.printStackTrace();
                                    }

                                    // Code 700 clears and refocuses the pin field, the same as
                                    // 100.
                                    fragment.uiHandler.sendEmptyMessage(700);
                                    break;
                                // An unknown code, such as 4, shows no dialog. The progress dialog
                                // is still dismissed.
                                default:
                                    // With skipDetails the status task was already posted at the
                                    // start, so it is posted here only in the other case.
                                    if (!fragment.skipDetails) {
                                        (new Handler()).post(new DismissProgressOnStatusTask(this));
                                    }
                                    fragment.uiHandler.sendEmptyMessage(100);
                                    break;
                            }
                        } else {
                            ConfirmationDialogFragment alert6 = new ConfirmationDialogFragment();
                            // Pass the int as an arguement
                            Bundle bundle6 = new Bundle();
                            // For a map whose size is neither four nor six, only the error dialog
                            // is shown: the progress dialog is dismissed only if skipDetails
                            // posted a task earlier, and the pin field is left as typed.
                            bundle6.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 10010);
                            alert6.setArguments(bundle6);
                            // Create a fragment transaction object for the
                            // transactions to be done with the fragment
                            FragmentTransaction ft6 = fragment.getActivity().getSupportFragmentManager().beginTransaction();
                            // Create and show the dialog
                            ft6.add(alert6, "wirofonDialogFragment");
                            ft6.commitAllowingStateLoss();
                        }
                    }
                } else {

                    (new Handler()).post(new DismissProgressOnFailureTask(this));

                    // Set the fragment parameters as the value of response from
                    // server
                    ConfirmationDialogFragment alert = new ConfirmationDialogFragment();
                    // Pass the int as an arguement
                    Bundle bundle = new Bundle();
                    // Any result code other than 200, including the default 500, becomes the
                    // dialog message as decimal text; 503, for example, shows "503".
                    bundle.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 10009);
                    bundle.putString("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentMessageKey", String.valueOf(resultCode));
                    alert.setArguments(bundle);
                    // Create a fragment transaction object for the transactions
                    // to be done with the fragment
                    FragmentTransaction ft = fragment.getActivity().getSupportFragmentManager().beginTransaction();
                    // Create and show the dialog
                    ft.add(alert, "wirofonDialogFragment");
                    ft.commitAllowingStateLoss();

                    // Code 100 clears and refocuses the pin field after a failed connection too.
                    fragment.uiHandler.sendEmptyMessage(100);
                }
            }
        }
    }
}
