/*
 * Collects the old, new and confirmation passwords and checks them locally. It then starts a
 * ChangePasswordTask against the provisioning server's password-change path while a progress
 * dialog is shown. Dialog id 0 is that progress dialog; dialog id 1 is an error message whose text
 * travels through the intent extra "changePwdErrorMsg". showErrorMessage is the route to the error
 * dialog, and the static helpers let other classes reach this activity's private members. A task
 * that is still running is cancelled when the activity is destroyed.
 */
package tj.tcell.client.android.phone.common.ui.userprofile;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.pjsip.pjsua.pjsua;

import tj.tcell.client.android.common.src.application.MyApplication;

import unnamed.AppConfig;
import unnamed.CallManager;
import unnamed.RegistrationManager;
import unnamed.CallStateManager;
import unnamed.ChangePasswordKeyListener;
import unnamed.ChangePasswordKillReceiver;
import unnamed.ChangePasswordTask;
import unnamed.MessageDialog;
import unnamed.BuddyManager;
import unnamed.TitleMessageDialog;
import unnamed.DialogFactory;
import unnamed.LayoutIds;
import unnamed.RegistrationState;
import unnamed.StringIds;
import unnamed.ViewIds;

public class ChangePasswordActivity extends Activity implements View.OnClickListener {

    private static final String logTag = AppConfig.appName;
    private Button submitButton;
    /**
     * Set inside onCreateDialog(0), so it is non-null only after showDialog(0) has run; onClick
     * relies on that before handing it to the task.
     */
    private Dialog progressDialog;
    private TextView titleView;

    /**
     * Holds the last task started. It is replaced on every valid submit and checked in onDestroy.
     */
    private ChangePasswordTask changeTask = null;

    private EditText oldPasswordField;
    private EditText newPasswordField;
    private EditText confirmPasswordField;
    private TextView oldPasswordLabel;
    private TextView newPasswordLabel;
    private TextView confirmPasswordLabel;

    private Context context;

    private BroadcastReceiver killReceiver = new ChangePasswordKillReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        initView();
    }

    @Override
    protected void onStop() {
        super.onStop();
        MyApplication.scheduleIdleTimeout(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a task still in the RUNNING state is cancelled, with interruption allowed.
        if (changeTask != null) {
            AsyncTask.Status status = changeTask.getStatus();
            if (status == AsyncTask.Status.RUNNING) {
                changeTask.cancel(true);
            }
        }

        unregisterReceiver(killReceiver);
        MyApplication.bringInCallToFront(this);
    }

    private void registerKillReceiver() {
        IntentFilter filter = new IntentFilter("tj.tcell.android.KILL_THE_APP_ACTION");
        registerReceiver(killReceiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerKillReceiver();
        // With the account registered and a call in progress, the call screen is refreshed for the
        // foreground call; any exception is ignored.
        if (RegistrationManager.registrationState == RegistrationState.REGISTERED) {
            try {
                if (pjsua.call_get_count() > 0 && CallManager.foregroundCall != null) {
                    CallStateManager.updateScreen(CallManager.foregroundCall.getCallIndex());
                }
            } catch (Exception e) {
            }
        }
    }

    private void initView() {

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.changePassword);
        titleView = (TextView) findViewById(ViewIds.texTtTitle);
        titleView.setText(StringIds.changePasswordTitle);
        titleView.setTextSize(20);

        submitButton = (Button) findViewById(ViewIds.btnSubmit);
        submitButton.setText(StringIds.submitButtonText);
        submitButton.setVisibility(View.VISIBLE);
        submitButton.setEnabled(true);
        submitButton.setOnClickListener(this);

        oldPasswordLabel = (TextView) findViewById(ViewIds.texttOldPassword);
        newPasswordLabel = (TextView) findViewById(ViewIds.texttNewPassword);
        confirmPasswordLabel = (TextView) findViewById(ViewIds.texttConfirmPassword);
        oldPasswordField = (EditText) findViewById(ViewIds.PasswordChangeOld);
        newPasswordField = (EditText) findViewById(ViewIds.PasswordChangeNew);
        confirmPasswordField = (EditText) findViewById(ViewIds.PasswordChangeConfirm);
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        // Only the submit button is handled. Nothing is sent when validation fails or when the
        // local user part is empty, and the second case shows no message.
        if (id == submitButton.getId()) {
            if (validateInputs()) {
                String pinMn = BuddyManager.getMyUserPart();
                if (!TextUtils.isEmpty(pinMn)) {
                    // The progress dialog is shown only if none is visible and the activity is not
                    // finishing. removeDialog first discards the cached instance, so
                    // onCreateDialog builds a fresh one and reassigns progressDialog before the
                    // task receives it.
                    if ((progressDialog == null || !progressDialog.isShowing()) && !isFinishing()) {
                        removeDialog(0);
                        showDialog(0);
                    }
                    String url = AppConfig.provisioningUrl + "/password/change";

                    String oldPass = oldPasswordField.getText().toString();
                    String newPass = newPasswordField.getText().toString();
                    String confirmPass = confirmPasswordField.getText().toString();

                    // All three texts are passed, including the confirmation, which has already
                    // been checked equal to the new password.
                    changeTask = new ChangePasswordTask(this, progressDialog, oldPass, newPass, confirmPass);

                    // The single argument is the full URL: the provisioning base with
                    // "/password/change" appended.
                    changeTask.execute(new String[] { url });
                }
            }
        }
    }

    private boolean validateInputs() {

        // Every call recolours all three labels, red when the field is empty and black otherwise,
        // so red marks from an earlier attempt are cleared.
        boolean isOk = true;
        boolean emptyInput = false;
        if (TextUtils.isEmpty(oldPasswordField.getText().toString())) {
            emptyInput = true;
            oldPasswordLabel.setTextColor(Color.RED);
        } else {
            oldPasswordLabel.setTextColor(Color.BLACK);
        }

        if (TextUtils.isEmpty(newPasswordField.getText().toString())) {
            emptyInput = true;
            newPasswordLabel.setTextColor(Color.RED);
        } else {
            newPasswordLabel.setTextColor(Color.BLACK);
        }

        if (TextUtils.isEmpty(confirmPasswordField.getText().toString())) {
            emptyInput = true;
            confirmPasswordLabel.setTextColor(Color.RED);
        } else {
            confirmPasswordLabel.setTextColor(Color.BLACK);
        }

        // Empty fields are reported before a mismatch, and the equality test runs only when all
        // three are filled. For example, new "abc" with confirm "abd" turns the new and confirm
        // labels red, leaves old black, shows the mismatch message and returns false.
        if (emptyInput) {
            isOk = false;
            String msg = getString(StringIds.fillAllFieldsMessage);
            showErrorMessage(msg);
        } else if (!newPasswordField.getText().toString().equals(confirmPasswordField.getText().toString())) {
            confirmPasswordLabel.setTextColor(Color.RED);
            newPasswordLabel.setTextColor(Color.RED);
            isOk = false;
            String msg = getString(StringIds.passwordsDoNotMatchMessage);
            showErrorMessage(msg);
        }

        return isOk;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 0:
                // AppConfig chooses between the app's own title/message dialog and a platform
                // ProgressDialog. The ProgressDialog is made indeterminate and cannot be cancelled
                // with the back key.
                if (AppConfig.useCustomProgressDialog) {
                    progressDialog = new TitleMessageDialog(this, "", "");
                } else {
                    progressDialog = new ProgressDialog(this);
                    ((ProgressDialog) progressDialog).setMessage("");
                    progressDialog.setCancelable(false);
                    ((ProgressDialog) progressDialog).setIndeterminate(true);
                }
                // In both cases a tap outside does not close the dialog, and key events go to
                // ChangePasswordKeyListener.
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setOnKeyListener(new ChangePasswordKeyListener(this));
                return progressDialog;
            case 1:
                Dialog dialog = null;
                // The text comes from the intent extra that showErrorMessage writes just before
                // calling showDialog(1).
                String message = getIntent().getStringExtra("changePwdErrorMsg");
                if (AppConfig.useCustomDialog) {
                    dialog = new MessageDialog(this, message);
                } else {
                    dialog = DialogFactory.createDialog(this, message);
                }

                return dialog;
            default:
                return null;
        }

    }

    private static void logDetails(String method, String logMsg) {
    }

    private void showErrorMessage(String errorMessage) {
        // A null or empty message falls back to the default error string.
        if (TextUtils.isEmpty(errorMessage)) {
            Resources r = this.getResources();
            errorMessage = r.getString(StringIds.defaultErrorMessage);
        }
        // Storing the text in the intent and then removing dialog 1 makes onCreateDialog build a
        // new dialog with the latest message instead of reusing the cached one. Nothing is shown
        // once the activity is finishing.
        this.setIntent(this.getIntent().putExtra("changePwdErrorMsg", errorMessage));
        if (!(isFinishing())) {
            removeDialog(1);
            showDialog(1);
        }
    }

    public static void logMessage(String methodName, String message) {
        logDetails(methodName, message);
    }

    /**
     * Lets other classes show an error through this activity's error dialog.
     */
    public static void showError(ChangePasswordActivity context, String errorMessage) {
        context.showErrorMessage(errorMessage);
    }

    /**
     * Returns the context set in onCreate, which is the activity itself.
     */
    public static Context getContext(ChangePasswordActivity context) {
        return context.context;
    }

}
