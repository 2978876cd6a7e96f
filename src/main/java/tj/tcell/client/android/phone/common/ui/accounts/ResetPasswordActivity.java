/*
 * Hosts a two-step password reset in one container. On first creation a ResetPasswordFragment
 * tagged accountResetPwOne is added, and onStepOneCompleted swaps in a
 * ResendPincodeResetPwFragment tagged accountResetPwTwo that carries the step-one results. Back
 * presses never pop fragments; they record in the static resetStep which step was visible, then
 * open the exit confirmation dialog with id 1000 or send the task to the background.
 * saveCredentials ends the flow by returning the new username and password to the caller as
 * RESULT_OK extras, and a kill-broadcast receiver stays registered from onCreate until onDestroy.
 */
package tj.tcell.client.android.phone.common.ui.accounts;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.widget.Toast;

import java.util.ArrayList;

import tj.tcell.client.android.common.src.application.MyApplication;

import unnamed.ActivationStepTwoFragment;
import unnamed.AppLog;
import unnamed.AnimRes;
import unnamed.ViewIds;
import unnamed.LayoutIds;
import unnamed.StringIds;
import android.support.v4.app.FragmentTransaction;
import unnamed.ResetPasswordKillReceiver;
import unnamed.ResetPasswordFinishListener;
import unnamed.ResetPasswordDismissListener;
import unnamed.ResetPasswordFragment;
import unnamed.OnResetPasswordListener;
import unnamed.ResendPincodeResetPwFragment;
import unnamed.CredentialsCallback;

public class ResetPasswordActivity extends FragmentActivity implements OnResetPasswordListener, CredentialsCallback {

    /**
     * Shared by all instances. It holds 1 or 2 for the step that was visible at the last back
     * press or setRemembered call, and -1 when neither step was visible. It starts at -1 and is
     * only assigned in onBackPressed and setRemembered.
     */
    private static int resetStep = -1;

    public static int getResetStep() {
        return resetStep;
    }

    /**
     * The same instance is registered in onCreate and unregistered in onDestroy, and
     * unregisterReceiver throws for a receiver that is not registered.
     */
    private BroadcastReceiver killAppReceiver = new ResetPasswordKillReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(LayoutIds.activity_my_accounts);
        registerKillReceiver();

        ResetPasswordFragment resetPasswordFragmentOne = null;
        // A new step-one fragment is added only when the container exists and neither step is found
        // under its tag yet. Later onCreate calls that find either tag do not add another copy.
        if (findViewById(ViewIds.reset_password_container) != null && getSupportFragmentManager().findFragmentByTag("accountResetPwOne") == null
                && getSupportFragmentManager().findFragmentByTag("accountResetPwTwo") == null) {

            resetPasswordFragmentOne = new ResetPasswordFragment();

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(ViewIds.reset_password_container, resetPasswordFragmentOne, "accountResetPwOne");
            // Arguments are set after add but before commit, and commit runs the transaction
            // later, so the fragment holds the launching intent's extras when it attaches.
            resetPasswordFragmentOne.setArguments(getIntent().getExtras());
            transaction.commit();
        } else if (getSupportFragmentManager().findFragmentByTag("accountResetPwOne") != null) {

            // After recreation the fragment manager has restored step one, so it is only shown
            // again. If only step two was restored, neither branch runs and that fragment stays as
            // restored.
            resetPasswordFragmentOne = (ResetPasswordFragment) getSupportFragmentManager().findFragmentByTag("accountResetPwOne");

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.show(getSupportFragmentManager().findFragmentByTag("accountResetPwOne"));
            transaction.commit();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the default saving runs. It keeps the fragment manager's state, which lets onCreate
        // find the tags after recreation.
        super.onSaveInstanceState(outState);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with registerKillReceiver in onCreate.
        unregisterReceiver(killAppReceiver);

        MyApplication.bringInCallToFront(this);

    }

    @Override
    protected void onStop() {
        super.onStop();
        MyApplication.scheduleIdleTimeout(this);

    }

    @Override
    protected void onResume() {
        super.onResume();

        AppLog.logScreen(this);

    }

    private void registerKillReceiver() {
        // Listens for the app-wide kill broadcast from onCreate until onDestroy.
        IntentFilter filter = new IntentFilter("tj.tcell.android.KILL_THE_APP_ACTION");
        registerReceiver(killAppReceiver, filter);
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);

        AlertDialog alert;

        // showDialog caches a dialog per id, so this builder runs for id 1000 only the first time
        // that dialog is shown in an activity instance.
        if (id == 1000) {

            // No is handled by ResetPasswordDismissListener and Yes by
            // ResetPasswordFinishListener.
            alertBuilder.setMessage(getResources().getString(StringIds.phone_common_reset_password_exit_message)).setIcon(
                    android.R.drawable.ic_dialog_alert).setTitle(StringIds.phone_common_caution).setNegativeButton(
                    StringIds.phone_common_no, new ResetPasswordDismissListener(this)).setPositiveButton(StringIds.phone_common_yes,
                    new ResetPasswordFinishListener(this));

            alert = alertBuilder.create();

            return alert;
        }

        // Any id other than 1000 gets no dialog.
        return null;
    }

    @SuppressLint("NewApi")
    @Override
    public void onBackPressed() {

        // super.onBackPressed is never called, so back neither pops a fragment nor finishes the
        // activity directly. It only sets resetStep and then asks or moves the task back.
        if (getSupportFragmentManager().findFragmentByTag("accountResetPwTwo") != null
                && getSupportFragmentManager().findFragmentByTag("accountResetPwTwo").isVisible()) {

            resetStep = 2;
            // While ActivationStepTwoFragment.countdownRunning is set, back sends the whole task
            // to the background instead of asking, so the activity is not finished.
            if (ActivationStepTwoFragment.countdownRunning)
                this.moveTaskToBack(true);
            else
                showDialog(1000);
        } else if (getSupportFragmentManager().findFragmentByTag("accountResetPwOne") != null
                && getSupportFragmentManager().findFragmentByTag("accountResetPwOne").isVisible()) {

            resetStep = 1;
            showDialog(1000);
        } else {
            // -1 records that neither tagged step fragment was visible at the press.
            resetStep = -1;
            showDialog(1000);
        }

    }

    @Override
    public void onStepOneCompleted(String serverException, String username, String password, String message,
                                   boolean connectionProblem) {

        if (findViewById(ViewIds.reset_password_container) != null) {

            ResendPincodeResetPwFragment resendPasswordFragmentTwo = null;

            Bundle args = new Bundle();

            // The list order is the contract: index 0 holds serverException, 1 username, 2
            // password and 3 message. Null values are kept as entries.
            ArrayList<String> arglist = new ArrayList<String>();
            arglist.add(serverException);
            arglist.add(username);
            arglist.add(password);
            arglist.add(message);

            args.putStringArrayList(
                    "tr.com.argela.client.android.NewAddAccountActivity.PassedDataKeyToFragmentTwo", arglist);

            // Only a freshly created step-two fragment receives these arguments. A reused one
            // keeps the arguments it was created with.
            if (getSupportFragmentManager().findFragmentByTag("accountResetPwTwo") == null) {

                resendPasswordFragmentTwo = new ResendPincodeResetPwFragment();
                resendPasswordFragmentTwo.setArguments(args);

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(AnimRes.slide_in_right, AnimRes.slide_out_left);
                transaction.replace(ViewIds.reset_password_container, resendPasswordFragmentTwo,
                        "accountResetPwTwo");
                // commitAllowingStateLoss lets the swap run even after state has been saved, at
                // the cost of the change being lost if the activity is then recreated.
                transaction.commitAllowingStateLoss();

            } else {

                resendPasswordFragmentTwo = (ResendPincodeResetPwFragment) getSupportFragmentManager().findFragmentByTag("accountResetPwTwo");

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(AnimRes.slide_in_right, AnimRes.slide_out_left);
                transaction.replace(ViewIds.reset_password_container, resendPasswordFragmentTwo);
                transaction.commitAllowingStateLoss();

            }
        }
    }

    @Override
    public void saveCredentials(String username, String password) {
        Toast.makeText(getApplicationContext(), getResources().getString(StringIds.toast_password_changed),
                Toast.LENGTH_SHORT).show();
        Intent intent = new Intent();
        intent.putExtra("tj.tcell.client.android.phone.DATA_KEY_USERNAME", username);
        intent.putExtra("tj.tcell.client.android.phone.DATA_KEY_PASSWORD", password);
        // The result is set before finish so that it is delivered with it; the caller reads the
        // credentials under these two keys.
        setResult(RESULT_OK, intent);
        finish();

    }

    @Override
    public void setRemembered(String value) {
        // Handled like a back press on step two: it records step 2 and opens the same exit
        // confirmation.
        resetStep = 2;
        showDialog(1000);

    }

}
