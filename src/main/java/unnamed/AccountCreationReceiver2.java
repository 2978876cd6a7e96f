/*
 * Turns the result broadcast for a pincode resend into UI feedback: a dialog, a reset of the code
 * field, or a restart of the countdown. Any broadcast with a non-null action first posts
 * DismissDialogTask to close and clear the fragment's progress dialog. A result code other than
 * 200 shows an error dialog carrying that code. A 200 body is parsed into a list whose first entry
 * is a numeric code and second a message, and the code picks the branch. Most branches then send
 * the fragment's uiHandler the what values 200 or 300, which UiMessageHandler treats as "clear and
 * refocus the code field".
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;

import tj.tcell.client.android.phone.common.ui.accounts.ResendPincodeForAccCreIntentService;

class AccountCreationReceiver2 extends BroadcastReceiver {
    /**
     * Every branch reads getActivity() and uiHandler from this fragment, so it must still be
     * attached to its activity when a broadcast arrives.
     */
    final ResendPincodeResetPwFragment activity;

    AccountCreationReceiver2(ResendPincodeResetPwFragment activity) {
        this.activity = activity;
    }

    public void onReceive(Context context, android.content.Intent intent) {
        String action = intent.getAction();
        // A broadcast with no action does nothing at all, not even dismiss the progress dialog.
        if (action == null) return;
        // This is posted before the action is compared, so even a non-matching action dismisses
        // and nulls the progress dialog. new Handler() binds to the looper of the thread running
        // onReceive, so the dismissal runs on a later turn of that looper.
        new Handler().post(new DismissDialogTask(this));
        if (action.equals(ResendPincodeResetPwFragment.resendPincodeActionString)) {
            // A missing result code defaults to 500, which takes the non-200 branch and shows
            // "500" as the dialog message.
            int errorCode = intent.getIntExtra("com.argela.wirofon.AccountCreationResultCode", 500);
            String data = intent.getStringExtra("com.argela.wirofon.AccountCreationData");
            if (errorCode == 200) {
                // The list is raw; entries are cast to String below.
                ArrayList resultList = ResendPincodeForAccCreIntentService.parseResponseList(data);
                // A null parse result shows the generic dialog type 10010 and sends 200. A list of
                // any size other than 4 shows the same dialog but sends no uiHandler message, so
                // the code field keeps its text.
                if (resultList == null) {
                    ConfirmationDialogFragment dialog10 = new ConfirmationDialogFragment();
                    Bundle args10 = new Bundle();
                    args10.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 10010);
                    dialog10.setArguments(args10);
                    FragmentTransaction b = activity.getActivity().getSupportFragmentManager().beginTransaction();
                    b.add(dialog10, "wirofonDialogFragment");
                    b.commit();
                    activity.uiHandler.sendEmptyMessage(200);
                } else if (resultList.size() != 4) {
                    ConfirmationDialogFragment dialog10 = new ConfirmationDialogFragment();
                    Bundle args10 = new Bundle();
                    args10.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 10010);
                    dialog10.setArguments(args10);
                    FragmentTransaction b = activity.getActivity().getSupportFragmentManager().beginTransaction();
                    b.add(dialog10, "wirofonDialogFragment");
                    b.commit();
                } else {
                    // Only the first two of the four entries are read here.
                    String codeStr = (String) resultList.get(0);
                    String messageStr = (String) resultList.get(1);
                    // Integer.parseInt needs a decimal integer string. For example "3" leads to
                    // the 20008 dialog, while an unlisted code such as "5" goes to default and
                    // only clears the field through 200.
                    switch (Integer.parseInt(codeStr)) {
                        // Dialog type 20006 with the server message, targeted at the fragment
                        // tagged accountResetPwTwo with request code 20016.
                        case 0:
                            ConfirmationDialogFragment dialog = new ConfirmationDialogFragment();
                            Bundle args = new Bundle();
                            args.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 20006);
                            args.putString("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentMessageKey", messageStr);
                            dialog.setArguments(args);
                            dialog.setTargetFragment(activity.getActivity().getSupportFragmentManager().findFragmentByTag("accountResetPwTwo"), 20016);
                            FragmentTransaction ft = activity.getActivity().getSupportFragmentManager().beginTransaction();
                            ft.add(dialog, "wirofonDialogFragment");
                            ft.commit();
                            activity.uiHandler.sendEmptyMessage(200);
                            break;
                        // Code 1 shows no dialog. Message 300 clears the field and restarts
                        // countDownTimer when one exists.
                        case 1:
                            activity.uiHandler.sendEmptyMessage(300);
                            break;
                        // Codes 3 and 2 build identical dialogs: type 20008 with request code
                        // 20019.
                        case 3:
                            ConfirmationDialogFragment dialog3 = new ConfirmationDialogFragment();
                            Bundle args3 = new Bundle();
                            args3.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 20008);
                            args3.putString("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentMessageKey", messageStr);
                            dialog3.setArguments(args3);
                            dialog3.setTargetFragment(activity.getActivity().getSupportFragmentManager().findFragmentByTag("accountResetPwTwo"), 20019);
                            FragmentTransaction b3 = activity.getActivity().getSupportFragmentManager().beginTransaction();
                            b3.add(dialog3, "wirofonDialogFragment");
                            b3.commit();
                            activity.uiHandler.sendEmptyMessage(200);
                            break;
                        case 2:
                            ConfirmationDialogFragment dialog2 = new ConfirmationDialogFragment();
                            Bundle args2 = new Bundle();
                            args2.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 20008);
                            args2.putString("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentMessageKey", messageStr);
                            dialog2.setArguments(args2);
                            dialog2.setTargetFragment(activity.getActivity().getSupportFragmentManager().findFragmentByTag("accountResetPwTwo"), 20019);
                            FragmentTransaction b2 = activity.getActivity().getSupportFragmentManager().beginTransaction();
                            b2.add(dialog2, "wirofonDialogFragment");
                            b2.commit();
                            activity.uiHandler.sendEmptyMessage(200);
                            break;
                        // Same as case 0 apart from the dialog type, which is 20007.
                        case 8:
                            ConfirmationDialogFragment d8 = new ConfirmationDialogFragment();
                            Bundle b8 = new Bundle();
                            b8.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 20007);
                            b8.putString("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentMessageKey", messageStr);
                            d8.setArguments(b8);
                            d8.setTargetFragment(activity.getActivity().getSupportFragmentManager().findFragmentByTag("accountResetPwTwo"), 20016);
                            FragmentTransaction bt8 = activity.getActivity().getSupportFragmentManager().beginTransaction();
                            bt8.add(d8, "wirofonDialogFragment");
                            bt8.commit();
                            activity.uiHandler.sendEmptyMessage(200);
                            break;
                        default:
                            activity.uiHandler.sendEmptyMessage(200);
                            break;
                    }
                }
            } else {
                // Error dialog type 10009 with the numeric status as its text, targeted like case
                // 0.
                ConfirmationDialogFragment errorDialog = new ConfirmationDialogFragment();
                Bundle eb = new Bundle();
                eb.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 10009);
                eb.putString("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentMessageKey", String.valueOf(errorCode));
                errorDialog.setArguments(eb);
                errorDialog.setTargetFragment(activity.getActivity().getSupportFragmentManager().findFragmentByTag("accountResetPwTwo"), 20016);
                FragmentTransaction bu = activity.getActivity().getSupportFragmentManager().beginTransaction();
                bu.add(errorDialog, "wirofonDialogFragment");
                bu.commit();
                activity.uiHandler.sendEmptyMessage(200);
            }
        }
    }
}
