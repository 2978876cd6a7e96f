/*
 * Turns the result broadcast for the resume-reset request started by ResetPwClickListener into UI
 * feedback. That feedback is a dialog, a reset of the code field through uiHandler, or handing the
 * returned username and password to the fragment's listener. Any broadcast with a non-null action
 * first clears pendingValue and pendingExtra and posts DismissProgressTask2, whether or not the
 * action matches. A result code other than 200 shows an error dialog carrying that code. A 200
 * body is parsed into a map whose "code" entry picks the branch.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;

import java.util.HashMap;

import tj.tcell.client.android.phone.common.ui.accounts.ResumeResetPwIntentService;

class ResumeResetPwReceiver extends BroadcastReceiver {
    final ResendPincodeResetPwFragment activity;

    ResumeResetPwReceiver(ResendPincodeResetPwFragment activity) {
        this.activity = activity;
    }

    public void onReceive(Context context, android.content.Intent intent) {
        String action = intent.getAction();
        // A broadcast without an action is ignored, leaving the pending fields and the progress
        // dialog untouched.
        if (action == null) return;
        // Because these are cleared first, pendingValue and pendingExtra are non-null only after a
        // code 1 response, until the next broadcast arrives.
        activity.pendingValue = null;
        activity.pendingExtra = null;
        // Posting defers the dismissal to a later turn of the looper of the thread running
        // onReceive, rather than dismissing inline.
        new Handler().post(new DismissProgressTask2(this));
        if (action.equals(ResendPincodeResetPwFragment.resumeActionString)) {
            // A missing result code defaults to 500, which takes the error branch and shows "500"
            // as the message.
            int errorCode = intent.getIntExtra("com.argela.wirofon.AccountCreationResultCode", 500);
            String data = intent.getStringExtra("com.argela.wirofon.AccountCreationData");
            if (errorCode == 200) {
                HashMap resultList = ResumeResetPwIntentService.parseResponseMap(data);
                // Only maps with 4 or 5 entries are processed. A 3-entry map, for example, shows
                // the generic dialog type 10010 and sends no uiHandler message.
                boolean invalid = (resultList.size() != 4) && (resultList.size() != 5);
                if (!invalid) {
                    String codeStr = (String) resultList.get("code");
                    String messageStr = (String) resultList.get("message");
                    // Integer.parseInt needs "code" to be a decimal integer string. Codes with no
                    // case go to default, which only clears the code field through message 100.
                    switch (Integer.parseInt(codeStr)) {
                        // Codes 0, 3 and 6 show dialog type 20006 with the server message and send
                        // 100. Code 2 shows the same dialog but sends 200, which UiMessageHandler
                        // handles the same way.
                        case 0:
                            ConfirmationDialogFragment dialog = new ConfirmationDialogFragment();
                            Bundle args = new Bundle();
                            args.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 20006);
                            args.putString("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentMessageKey", messageStr);
                            dialog.setArguments(args);
                            // Each dialog is added through a transaction under the shared dialog
                            // tag, without a container and without a target fragment.
                            FragmentTransaction ft = activity.getActivity().getSupportFragmentManager().beginTransaction();
                            ft.add(dialog, "wirofonDialogFragment");
                            ft.commit();
                            activity.uiHandler.sendEmptyMessage(100);
                            break;
                        // The success path stores username and password on the fragment, then
                        // passes the same values to saveCredentials. No uiHandler message is sent,
                        // so the code field keeps its text.
                        case 1:
                            activity.pendingValue = (String) resultList.get("username");
                            activity.pendingExtra = (String) resultList.get("password");
                            activity.listener.saveCredentials(activity.pendingValue, activity.pendingExtra);
                            break;
                        case 2:
                            ConfirmationDialogFragment dialog2 = new ConfirmationDialogFragment();
                            Bundle args2 = new Bundle();
                            args2.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 20006);
                            args2.putString("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentMessageKey", messageStr);
                            dialog2.setArguments(args2);
                            FragmentTransaction b2 = activity.getActivity().getSupportFragmentManager().beginTransaction();
                            b2.add(dialog2, "wirofonDialogFragment");
                            b2.commit();
                            activity.uiHandler.sendEmptyMessage(200);
                            break;
                        case 3:
                            ConfirmationDialogFragment d3 = new ConfirmationDialogFragment();
                            Bundle b3 = new Bundle();
                            b3.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 20006);
                            b3.putString("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentMessageKey", messageStr);
                            d3.setArguments(b3);
                            FragmentTransaction bt3 = activity.getActivity().getSupportFragmentManager().beginTransaction();
                            bt3.add(d3, "wirofonDialogFragment");
                            bt3.commit();
                            activity.uiHandler.sendEmptyMessage(100);
                            break;
                        case 6:
                            ConfirmationDialogFragment d6 = new ConfirmationDialogFragment();
                            Bundle b6 = new Bundle();
                            b6.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 20006);
                            b6.putString("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentMessageKey", messageStr);
                            d6.setArguments(b6);
                            FragmentTransaction bt6 = activity.getActivity().getSupportFragmentManager().beginTransaction();
                            bt6.add(d6, "wirofonDialogFragment");
                            bt6.commit();
                            activity.uiHandler.sendEmptyMessage(100);
                            break;
                        // Code 5 differs from the other message dialogs only in its type, 20002.
                        case 5:
                            ConfirmationDialogFragment d5 = new ConfirmationDialogFragment();
                            Bundle b5 = new Bundle();
                            b5.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 20002);
                            b5.putString("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentMessageKey", messageStr);
                            d5.setArguments(b5);
                            FragmentTransaction bt5 = activity.getActivity().getSupportFragmentManager().beginTransaction();
                            bt5.add(d5, "wirofonDialogFragment");
                            bt5.commit();
                            activity.uiHandler.sendEmptyMessage(100);
                            break;
                        // Code 7 uses MaxTrialDialogFragment, shown under its own tag and targeted
                        // at the fragment tagged accountResetPwTwo with request code 20015.
                        case 7:
                            MaxTrialDialogFragment m = new MaxTrialDialogFragment();
                            m.setTargetFragment(activity.getActivity().getSupportFragmentManager().findFragmentByTag("accountResetPwTwo"), 20015);
                            Bundle b = new Bundle();
                            b.putString("message", messageStr);
                            m.setArguments(b);
                            m.show(activity.getActivity().getSupportFragmentManager(), "maxTrialCountReachedDialogFragment");
                            activity.uiHandler.sendEmptyMessage(100);
                            break;
                        default:
                            activity.uiHandler.sendEmptyMessage(100);
                            break;
                    }
                } else {
                    ConfirmationDialogFragment dialog10 = new ConfirmationDialogFragment();
                    Bundle args10 = new Bundle();
                    args10.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 10010);
                    dialog10.setArguments(args10);
                    FragmentTransaction b = activity.getActivity().getSupportFragmentManager().beginTransaction();
                    b.add(dialog10, "wirofonDialogFragment");
                    b.commit();
                }
            } else {
                // Error dialog type 10009 with the status number as its text, followed by message
                // 100 to clear the field.
                ConfirmationDialogFragment errorDialog = new ConfirmationDialogFragment();
                Bundle eb = new Bundle();
                eb.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 10009);
                eb.putString("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentMessageKey", String.valueOf(errorCode));
                errorDialog.setArguments(eb);
                FragmentTransaction bt = activity.getActivity().getSupportFragmentManager().beginTransaction();
                bt.add(errorDialog, "wirofonDialogFragment");
                bt.commit();
                activity.uiHandler.sendEmptyMessage(100);
            }
        }
    }
}
