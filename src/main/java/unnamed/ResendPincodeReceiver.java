/*
 * Handles the broadcast that reports the outcome of a pincode resend request for the step-two
 * fragment. Any non-null action first schedules dismissal of the progress dialog; only
 * resendActionName is then examined, by HTTP result code, by whether a body is present, and by a
 * parsed list whose first two items are a numeric status and a message. Each outcome adds a
 * ConfirmationDialogFragment or none, and all but one also send uiHandler a code so
 * ActivationHandler resets the pin field, with status 1 also restarting the countdown.
 */
package unnamed;

import tj.tcell.client.android.phone.chigap.R;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;

import tj.tcell.client.android.phone.common.ui.accounts.ResendPincodeForAccCreIntentService;

class ResendPincodeReceiver extends BroadcastReceiver {
    /**
     * Owning fragment; its activity, uiHandler, progressDialog and string resources are all
     * reached through this reference.
     */
    final ActivationStepTwoFragment fragment;

    ResendPincodeReceiver(ActivationStepTwoFragment why) {
        super();
        fragment = why;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null action is ignored entirely. Any other action, matching or not, posts
        // ClearProgressDialogTask on the current thread's looper, so the dialog closes only after
        // onReceive returns.
        String action = intent.getAction();

        // If action is null, then do nothing
        if (action != null) {
            // End progress panel
            (new Handler()).post(new ClearProgressDialogTask(this));

            // Compare the retrieved action with the action of interest
            if (action.equals(ActivationStepTwoFragment.resendActionName)) {
                // A broadcast without the result-code extra counts as 500, so it takes the
                // unsuccessful branch and that dialog shows the text "500".
                int resultCode = intent.getIntExtra("com.argela.wirofon.AccountCreationResultCode", 500);
                // May be null even when the code is 200; that case is handled as an error before
                // any parsing.
                String dataBackup = intent.getStringExtra("com.argela.wirofon.AccountCreationData");
                if (resultCode == 200) { //Successful HTTP connection
                    if (dataBackup == null) { // ERROR
                        // Error dialog with only a dialog code and no message or target fragment;
                        // the same code is reused below for an unparsable or wrongly sized reply.
                        ConfirmationDialogFragment alert = new ConfirmationDialogFragment();
                        // Pass the int as an arguement
                        Bundle bundle = new Bundle();
                        bundle.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 10010);
                        alert.setArguments(bundle);
                        // The fragment must still be attached here, since getActivity() is
                        // dereferenced at once; the same holds for each branch that shows a
                        // dialog.
                        FragmentTransaction ft = fragment.getActivity().getSupportFragmentManager().beginTransaction();
                        // Create and show the dialog
                        ft.add(alert, "wirofonDialogFragment");
                        // commitAllowingStateLoss lets the dialog be added even after the activity
                        // has saved its state, where commit() would throw; the dialog may then be
                        // absent after a restore.
                        ft.commitAllowingStateLoss();
                        // Code 200 makes ActivationHandler clear the pin field and focus it.
                        fragment.uiHandler.sendEmptyMessage(200);
                    } else {
                        // A null result marks a body that couldn't be parsed; otherwise the list
                        // length is checked before any item is read.
                        ArrayList<String> responseList = ResendPincodeForAccCreIntentService.parseResponseList(dataBackup);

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
                        } else if (responseList.size() != 4) {
                            // ERROR
                            ConfirmationDialogFragment alert = new ConfirmationDialogFragment();
                            // Pass the int as an arguement
                            Bundle bundle = new Bundle();
                            // A reply of any length other than four gets the same error dialog but
                            // sends no uiHandler message, so the pin field keeps its text.
                            bundle.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 10010);
                            alert.setArguments(bundle);
                            FragmentTransaction ft = fragment.getActivity().getSupportFragmentManager().beginTransaction();
                            // Create and show the dialog
                            ft.add(alert, "wirofonDialogFragment");
                            ft.commitAllowingStateLoss();
                            // If it can be parsed properly
                        } else {
                            // Item 0 is the status as decimal text and item 1 the message shown to
                            // the user; items 2 and 3 are not read in this method.
                            String customerCode = responseList.get(0);
                            String customerMessage = responseList.get(1);

                            // Integer.parseInt throws NumberFormatException on non-numeric status
                            // text, and nothing in this method catches it. The handled values are
                            // 0, 1, 2, 3, 4 and 8; status 5, for example, reaches default.
                            switch (Integer.parseInt(customerCode)) {
                                case 0:
                                    // Set the fragment parameters as the value
                                    // of response from server
                                    ConfirmationDialogFragment alert = new ConfirmationDialogFragment();
                                    // Pass the int as an arguement
                                    Bundle bundle = new Bundle();
                                    // Status 0 shows the server's message with this dialog code,
                                    // and the dialog reports back to the fragment tagged
                                    // "accountStepTwo" under request code 20016.
                                    bundle.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 20006);
                                    bundle.putString("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentMessageKey", customerMessage);
                                    alert.setArguments(bundle);
                                    // findFragmentByTag searches the activity's fragment manager,
                                    // so the target is whichever fragment currently carries that
                                    // tag, or null if none does.
                                    alert.setTargetFragment(fragment.getActivity().getSupportFragmentManager().findFragmentByTag("accountStepTwo"), 20016);
                                    // Create a fragment transaction object for
                                    // the
                                    // transactions to be done with the fragment
                                    FragmentTransaction ft = fragment.getActivity().getSupportFragmentManager().beginTransaction();
                                    // Create and show the dialog
                                    ft.add(alert, "wirofonDialogFragment");
                                    ft.commitAllowingStateLoss();
                                    fragment.uiHandler.sendEmptyMessage(200);
                                    break;
                                case 1:
                                    // Pincode sent again; the handler restarts the countdown
                                    ConfirmationDialogFragment alert3 = new ConfirmationDialogFragment();
                                    // Pass the int as an arguement
                                    Bundle bundle3 = new Bundle();
                                    // Unlike the other statuses, the message comes from a local
                                    // string resource, not from item 1 of the reply.
                                    bundle3.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 20021);
                                    bundle3.putString("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentMessageKey", fragment.getString(R.string.pincodeResent));
                                    alert3.setArguments(bundle3);
                                    // Request code 20019 is shared with statuses 2 and 3, while 0,
                                    // 4, 8 and the failed-connection case use 20016.
                                    alert3.setTargetFragment(fragment.getActivity().getSupportFragmentManager().findFragmentByTag("accountStepTwo"), 20019);
                                    FragmentTransaction ft3 = fragment.getActivity().getSupportFragmentManager().beginTransaction();
                                    ft3.add(alert3, "wirofonDialogFragment");
                                    ft3.commitAllowingStateLoss();
                                    // Code 300 clears and refocuses the pin field and, when
                                    // countdownTimer exists, cancels and restarts it; this is the
                                    // only branch here that restarts the timer.
                                    fragment.uiHandler.sendEmptyMessage(300);
                                    break;
                                // Statuses 2 and 3 share one branch: the server message is shown
                                // with dialog code 20008, the same code status 4 uses with a
                                // different request code.
                                case 2:
                                case 3:
                                    ConfirmationDialogFragment alert2 = new ConfirmationDialogFragment();
                                    Bundle bundle2 = new Bundle();
                                    bundle2.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 20008);
                                    bundle2.putString("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentMessageKey", customerMessage);
                                    alert2.setArguments(bundle2);
                                    alert2.setTargetFragment(fragment.getActivity().getSupportFragmentManager().findFragmentByTag("accountStepTwo"), 20019);
                                    FragmentTransaction ft2 = fragment.getActivity().getSupportFragmentManager().beginTransaction();
                                    ft2.add(alert2, "wirofonDialogFragment");
                                    ft2.commitAllowingStateLoss();
                                    fragment.uiHandler.sendEmptyMessage(200);
                                    break;
                                // Status 4 differs from 2 and 3 only in its request code, 20016
                                // instead of 20019.
                                case 4:
                                    // Set the fragment parameters as the value
                                    // of response from server
                                    ConfirmationDialogFragment alert4 = new ConfirmationDialogFragment();
                                    // Pass the int as an arguement
                                    Bundle bundle4 = new Bundle();
                                    bundle4.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 20008);
                                    bundle4.putString("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentMessageKey", customerMessage);
                                    alert4.setArguments(bundle4);
                                    alert4.setTargetFragment(fragment.getActivity().getSupportFragmentManager().findFragmentByTag("accountStepTwo"), 20016);
                                    FragmentTransaction ft4 = fragment.getActivity().getSupportFragmentManager().beginTransaction();
                                    ft4.add(alert4, "wirofonDialogFragment");
                                    ft4.commitAllowingStateLoss();
                                    fragment.uiHandler.sendEmptyMessage(200);
                                    break;
                                case 8:
                                    // Set the fragment parameters as the value
                                    // of response from server
                                    ConfirmationDialogFragment alert5 = new ConfirmationDialogFragment();
                                    // Pass the int as an arguement
                                    Bundle bundle5 = new Bundle();
                                    // Status 8 has its own dialog code; like status 0 it targets
                                    // request code 20016.
                                    bundle5.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 20007);
                                    bundle5.putString("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentMessageKey", customerMessage);
                                    alert5.setArguments(bundle5);
                                    alert5.setTargetFragment(fragment.getActivity().getSupportFragmentManager().findFragmentByTag("accountStepTwo"), 20016);
                                    // Create a fragment transaction object for
                                    // the
                                    // transactions to be done with the fragment
                                    FragmentTransaction ft5 = fragment.getActivity().getSupportFragmentManager().beginTransaction();
                                    // Create and show the dialog
                                    ft5.add(alert5, "wirofonDialogFragment");
                                    ft5.commitAllowingStateLoss();
                                    fragment.uiHandler.sendEmptyMessage(200);
                                    break;
                                // Statuses without a case, such as 5, 6, 7 or any negative value,
                                // show no dialog and only reset the pin field.
                                default:
                                    // Not an expected code
                                    fragment.uiHandler.sendEmptyMessage(200);
                                    break;
                            }
                        }
                    }
                } else { //Unsuccessful HTTP connection
                    // Set the fragment parameters as the value of response from
                    // server
                    ConfirmationDialogFragment alert = new ConfirmationDialogFragment();
                    // Pass the int as an arguement
                    Bundle bundle = new Bundle();
                    // Any code other than 200 lands here, and the code itself becomes the message
                    // as decimal text: 404 gives "404", and a missing extra gives "500".
                    bundle.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 10009);
                    bundle.putString("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentMessageKey", String.valueOf(resultCode));
                    alert.setArguments(bundle);
                    alert.setTargetFragment(fragment.getActivity().getSupportFragmentManager().findFragmentByTag("accountStepTwo"), 20016);
                    FragmentTransaction ft = fragment.getActivity().getSupportFragmentManager().beginTransaction();
                    ft.add(alert, "wirofonDialogFragment");
                    ft.commitAllowingStateLoss();
                    // The pin field is reset on a failed connection as well.
                    fragment.uiHandler.sendEmptyMessage(200);
                }
            }
        }
    }
}
