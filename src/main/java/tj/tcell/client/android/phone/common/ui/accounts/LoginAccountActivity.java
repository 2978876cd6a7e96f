/*
 * Runs the sign-in screen: it reads an account number and password, matches them against the
 * accounts held in the static AccountManager table or stores a new single account, then shows
 * dialog 1. Building dialog 1 starts a RegisterAccountThread behind a progress dialog. Outcomes
 * come back through LoginStatusReceiver broadcasts and the LoginHandler, which reach this
 * activity's private members through the static accessors below. onResume and onDismiss act on the
 * shared RegistrationManager state, and reaching REGISTERED finishes the screen with result 201.
 * Every dialog is shown through the legacy onCreateDialog path, and each showDialog call is
 * preceded by removeDialog of the same id, so a dialog is always rebuilt rather than reused.
 */
package tj.tcell.client.android.phone.common.ui.accounts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import tj.tcell.client.android.common.src.application.MyApplication;
import tj.tcell.client.android.phone.common.ui.utils.ConstantPrefixEditText;

import unnamed.Account;
import unnamed.AccountManager;
import unnamed.AppConfig;
import unnamed.NetworkStateManager;
import unnamed.CallErrorInfo;
import unnamed.RegistrationManager;
import unnamed.RegistrationErrorCode;
import unnamed.RegistrationState;
import unnamed.SettingsManager;
import unnamed.Utils;
import unnamed.DialogFactory;
import unnamed.AppLog;
import unnamed.ChatResources;
import unnamed.ViewIds;
import unnamed.LayoutIds;
import unnamed.StringIds;
import unnamed.UnregisteredPositiveListener;
import unnamed.RecoveryAlertPositiveListener;
import unnamed.RegisteringKeyListener;
import unnamed.RegisterAccountThread;
import unnamed.ChangeDialogFirstListener;
import unnamed.ChangeDialogSecondListener;
import unnamed.ChangeAlertNeutralListener;
import unnamed.ChangeAlertPositiveListener;
import unnamed.InfoDialogListener;
import unnamed.InfoAlertNeutralListener;
import unnamed.UnregisteredNegativeListener;
import unnamed.RegErrorDialogListener;
import unnamed.RegErrorAlertPositiveListener;
import unnamed.EmptyDialogListener;
import unnamed.EmptyAlertNeutralListener;
import unnamed.UnregisteredAlertNegativeListener;
import unnamed.UnregisteredAlertPositiveListener;
import unnamed.AccountTextWatcher;
import unnamed.PasswordTextWatcher;
import unnamed.PasswordFocusListener;
import unnamed.RecoveryDialogPositiveListener;
import unnamed.RecoveryDialogNegativeListener;
import unnamed.RecoveryAlertNegativeListener;
import unnamed.MessageDialog;
import unnamed.TitleMessageDialog;
import unnamed.HelpDialogListener;
import unnamed.HelpAlertPositiveListener;
import unnamed.LoginHandler;
import unnamed.LoginStatusReceiver;

/** signs in existing accounts */
public class LoginAccountActivity extends FragmentActivity implements DialogInterface.OnDismissListener, View.OnClickListener {

	/**
	 * Static and public, so a timer started elsewhere outlives this instance. cancelCountDown is
	 * what cancels it, sets it back to null and hides countDownLabel.
	 */
	public static CountDownTimer countDownTimer = null;
	private static final String logTag = AppConfig.appName;

	private Button loginButton;
	/**
	 * initViews limits this field to the characters "0123456789." and to a length of 20.
	 */
	private ConstantPrefixEditText accountInput;
	private EditText passwordInput;
	private TextView countDownLabel, registerLink, resetPasswordLink;
	private TextView languageEnLink, languageTjLink, languageRuLink;

	/**
	 * Assigned only when dialog 1 is built. onDismiss compares against it to react to the end of
	 * registration, and attemptLogin checks isShowing on it so a registration already in progress
	 * is not started twice.
	 */
	private Dialog progressDialog;
	private ImageButton helpButton = null;

	/**
	 * Built with this activity. Dialog 1 clears any pending message with what 10 from it just
	 * before a registration thread starts.
	 */
	public Handler handler = new LoginHandler(this);
	/**
	 * Registered for seven actions in onResume and unregistered in onPause, so status broadcasts
	 * are handled only while the screen is in the foreground.
	 */
	private BroadcastReceiver statusReceiver = new LoginStatusReceiver(this);
	/**
	 * The body is empty, so every debugLog and logMessage call does nothing, although callers
	 * still build their message strings.
	 */
	private static void debugLog(String location, String message) {

		// debug logging is disabled
	}

	public static void logMessage(String location, String message) {

		debugLog(location, message);
	}

	/**
	 * These static helpers take the activity as an argument so code outside the class can start
	 * its private flows or read its private views and dialog.
	 */
	public static void launchPlayStore(LoginAccountActivity loginAccountActivity) {

		loginAccountActivity.openPlayStoreListing();
	}

	public static void startNewAccountActivity(LoginAccountActivity loginAccountActivity, boolean isLineOwning) {

		loginAccountActivity.openAddAccountActivity(isLineOwning);
	}

	public static EditText getPasswordInput(LoginAccountActivity loginAccountActivity) {

		return loginAccountActivity.passwordInput;
	}

	public static Dialog getProgressDialog(LoginAccountActivity loginAccountActivity) {

		return loginAccountActivity.progressDialog;
	}

	/**
	 * Shows the pending registration error dialog, if any, and clears
	 * RegistrationManager.registrationErrorType.
	 */
	public static void checkRegistrationStateFor(LoginAccountActivity loginAccountActivity) {

		loginAccountActivity.handleRegState();
	}

	public static TextView getCountDownLabel(LoginAccountActivity loginAccountActivity) {

		return loginAccountActivity.countDownLabel;
	}

	public static ConstantPrefixEditText getAccountInput(LoginAccountActivity loginAccountActivity) {

		return loginAccountActivity.accountInput;
	}

	public static Button getLoginButton(LoginAccountActivity loginAccountActivity) {

		return loginAccountActivity.loginButton;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);


		// A caller can ask, through extras, for registration to open immediately, with the
		// line-owning flag forwarded to NewAddAccountActivity.
		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {

			boolean registrationRequired = bundle.getBoolean("DATA_OPEN_REGISTRATION");

			if (registrationRequired) {

				boolean isLineOwning = bundle.getBoolean("DATA_IS_HAVE_AN_TCELL_ACCOUNT");


				// The flag is removed before launching, so it is consumed once. The same intent
				// object is later reused through setIntent to carry registeringAccountName.
				getIntent().removeExtra("DATA_OPEN_REGISTRATION");


				openAddAccountActivity(isLineOwning);
			}
		}


		// initViews comes first because initAccounts can show dialogs, and the dialog 1 path
		// touches countDownLabel through cancelCountDown. If inflation fails, initViews calls
		// finish(), and the isFinishing checks in initAccounts then suppress most dialogs.
		initViews();
		initAccounts();
	}


	@Override
	protected void onResume() {

		super.onResume();

		AppLog.logScreen(this);

		// Labels are re-read on each resume so a language picked elsewhere shows up here too.
		updateLabels();
		registerStatusReceivers();

		debugLog("onResume", "entered. registrationState: " + RegistrationManager.registrationState);

		// Reacts to the registration state that may have changed while the screen was hidden.
		// REGISTERING reopens the progress dialog, REGISTERED closes the screen, UNREGISTERED
		// surfaces any pending error, and every other state only refills the fields.
		switch (RegistrationManager.registrationState) {

			case REGISTERING:
				populateAccountFields();

				// Building dialog 1 again also starts a new RegisterAccountThread, not just a new
				// progress view.
				if (AccountManager.lastAccount != null) {

					// Case 1 of onCreateDialog reads this extra as the title of the progress
					// dialog.
					setIntent(getIntent().putExtra("registeringAccountName", AccountManager.lastAccount));

					if (!isFinishing()) {

						removeDialog(1);
						showDialog(1);
					}
				}
				break;
			case REGISTERED:
				onRegistered();
				break;
			case UNREGISTERED:

				// Order matters here: a countdown left with no default account is dropped first,
				// then the error dialog is shown, and only then are the fields refilled.
				cancelTimerIfStale();
				handleRegState();
				populateAccountFields();
				break;
			default:
				populateAccountFields();
				break;
		}
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Menu and back both return true, so back never reaches super and never closes the
		// activity. Back only shows the sign-in prompt (dialog 0) when the state is UNREGISTERED.
		boolean handled = true;

		switch (keyCode) {

			case KeyEvent.KEYCODE_MENU:
				break;
			case KeyEvent.KEYCODE_BACK:

				if ((RegistrationManager.registrationState == RegistrationState.UNREGISTERED) && !isFinishing()) {

					removeDialog(0);
					showDialog(0);
				}
				break;
			default:

				handled = super.onKeyDown(keyCode, event);
				break;
		}


		return handled;
	}


	@Override
	protected Dialog onCreateDialog(int id) {

		// Each case chooses a MessageDialog or a stock AlertDialog according to
		// AppConfig.useCustomDialog. Ids with no case, such as 8 or 18, and cases whose data is
		// missing, return null.
		Dialog dialog = null;

		AlertDialog.Builder builder;
		String message;
		String okTitle;

		switch (id) {

			// Sign-in prompt with positive and negative buttons. The builder variant is not
			// cancelable, so only its buttons close it.
			case 0:

				message = getString(StringIds.signInPrompt);

				if (AppConfig.useCustomDialog) {

					dialog = new MessageDialog(this, AppConfig.appTitle, message);
					((MessageDialog) dialog).addButton(getString(StringIds.positiveButton)).setOnClickListener(new UnregisteredPositiveListener(this, dialog));
					((MessageDialog) dialog).addButton(getString(StringIds.negativeButton)).setOnClickListener(new UnregisteredNegativeListener(this, dialog));
				} else {

					builder = new AlertDialog.Builder(this);
					builder.setTitle(AppConfig.appTitle).setIcon(AppConfig.defaultAvatar).setMessage(message).setCancelable(false)
					.setNegativeButton(StringIds.negativeButton, new UnregisteredAlertNegativeListener(this))
					.setPositiveButton(StringIds.positiveButton, new UnregisteredAlertPositiveListener(this));

					dialog = builder.create();
				}
				break;
			case 1:
				// Before registration starts, this removes the other dialogs that could be left
				// over the progress dialog and stops any countdown.
				removeDialog(2);
				removeDialog(19);


				removeDialog(4);
				removeDialog(10);
				removeDialog(0);
				removeDialog(9);
				removeDialog(20);
				removeDialog(13);
				removeDialog(14);
				removeDialog(1);

				cancelCountDown();


				String registeringAccountName = getIntent().getStringExtra("registeringAccountName");

				// The custom dialog takes the account name and message separately, while the stock
				// ProgressDialog gets them joined by a newline. For an extra of "A" it shows "A",
				// a newline, then the registering text.
				if (AppConfig.useCustomProgressDialog) {

					progressDialog = new TitleMessageDialog(this, registeringAccountName, getString(StringIds.registeringMessage));
				} else {

					progressDialog = new ProgressDialog(this);
					String title = registeringAccountName + "\n" + getString(StringIds.registeringMessage);

					((ProgressDialog) progressDialog).setMessage(title);
					progressDialog.setCancelable(false);
					((ProgressDialog) progressDialog).setIndeterminate(true);
				}

				// Dismissal is routed to onDismiss, which either finishes the screen on success or
				// refills the fields.
				progressDialog.setOnDismissListener(this);
				progressDialog.setOnKeyListener(new RegisteringKeyListener(this));

				RegisterAccountThread registerThread = new RegisterAccountThread(this);

				// Any pending message with what 10 is dropped so it cannot act on this new
				// attempt. The thread is already running when the framework shows the returned
				// dialog.
				handler.removeMessages(10);
				registerThread.start();


				dialog = progressDialog;
				break;
			case 2:

				// The text comes from AppConfig. When it is empty no dialog is built and null is
				// returned.
				String noInternetTitle = AppConfig.noConnectionDialogMessage2;

				if (!noInternetTitle.equals("")) {

					if (AppConfig.useCustomDialog) {

						dialog = new MessageDialog(this, noInternetTitle);
					} else {

						dialog = DialogFactory.createDialog(this, noInternetTitle);
					}
				}
				break;


			case 3:

				// Offers a change-now button and a later button. The stock variant is not
				// cancelable.
				message = getString(StringIds.changePasswordMessage, AppConfig.appTitle);

				if (AppConfig.useCustomDialog) {

					dialog = new MessageDialog(this, AppConfig.appTitle, message);

					okTitle = AppConfig.resources.getString(StringIds.changeConfirmButton);
					((MessageDialog) dialog).addButton(okTitle).setOnClickListener(new ChangeDialogFirstListener(this, dialog));
					((MessageDialog) dialog).addButton(getString(StringIds.laterButton)).setOnClickListener(new ChangeDialogSecondListener(this, dialog));
				} else {

					builder = new AlertDialog.Builder(this);
					builder.setMessage(message).setTitle(AppConfig.appTitle).setIcon(ChatResources.appIcon)
					.setCancelable(false).setNeutralButton(StringIds.laterButton, new ChangeAlertNeutralListener(this));
					builder.setPositiveButton(StringIds.changeConfirmButton, new ChangeAlertPositiveListener(this));
					dialog = builder.create();
				}
				break;
			case 4:

				message = getString(StringIds.infoMessage);

				if (AppConfig.useCustomDialog) {

					dialog = new MessageDialog(this, AppConfig.appTitle, message);

					okTitle = AppConfig.resources.getString(StringIds.dismissButton);
					((MessageDialog) dialog).addButton(okTitle).setOnClickListener(new InfoDialogListener(this, dialog));
				} else {

					builder = new AlertDialog.Builder(this);
					builder.setMessage(message).setTitle(AppConfig.appTitle).setIcon(ChatResources.appIcon).setCancelable(false).setNeutralButton(StringIds.dismissButton, new InfoAlertNeutralListener(this));

					dialog = builder.create();
				}
				break;
			case 5:

				// Built from RegistrationManager.registrationError. When that is null no dialog is
				// built. The custom variant passes the error object to its listener, while the
				// stock variant does not.
				CallErrorInfo errorInfo = RegistrationManager.registrationError;

				if (errorInfo != null) {

					AppLog.d("LoginAccount - DIALOG_REG_EVENT", String.valueOf(errorInfo.getCode()));

					String eventMessage = errorInfo.getMessage();
					errorInfo.getDetail();

					if (AppConfig.useCustomDialog) {

						dialog = new MessageDialog(this, AppConfig.appTitle, eventMessage);

						okTitle = AppConfig.resources.getString(StringIds.dismissButton);
						((MessageDialog) dialog).addButton(okTitle).setOnClickListener(new RegErrorDialogListener(this, errorInfo));
					} else {

						builder = new AlertDialog.Builder(this);
						builder.setTitle(AppConfig.appTitle).setIcon(AppConfig.defaultAvatar).setMessage(eventMessage).setCancelable(false).setPositiveButton(StringIds.dismissButton, new RegErrorAlertPositiveListener(this));

						dialog = builder.create();
					}
				}
				break;
			case 6:
				message = getString(StringIds.genericErrorMessage);

				if (AppConfig.useCustomDialog) {

					dialog = new MessageDialog(this, message);
				} else {

					dialog = DialogFactory.createDialog(this, message);
				}
				break;
			case 7:

				// The retry period is formatted into the message, and dialog 1 is discarded so the
				// progress dialog is not restored over this notice.
				message = String.format(getString(StringIds.pinAttemptsMessage), AppConfig.registrationRetryPeriod);

				removeDialog(1);

				if (AppConfig.useCustomDialog) {

					dialog = new MessageDialog(this, message);
				} else {

					dialog = DialogFactory.createDialog(this, message);
				}
				break;
			case 9:
				message = getString(StringIds.emptyMessage);

				if (AppConfig.useCustomDialog) {

					dialog = new MessageDialog(this, AppConfig.appTitle, message);
					((MessageDialog) dialog).addButton(getString(StringIds.dismissButton)).setOnClickListener(new EmptyDialogListener(this, dialog));
				} else {

					builder = new AlertDialog.Builder(this);
					builder.setMessage(message).setTitle(AppConfig.appTitle).setIcon(ChatResources.appIcon).setCancelable(false).setNeutralButton(StringIds.dismissButton, new EmptyAlertNeutralListener(this));

					dialog = builder.create();
				}
				break;
			case 10:
				if (AppConfig.useCustomDialog) {

					dialog = new MessageDialog(this, getString(StringIds.waitingMessage));
				} else {

					dialog = DialogFactory.createDialog(this, getString(StringIds.waitingMessage));
				}
				break;


			// Ids 11 to 15 match status codes 0 to 4 from AccountManager.getAccountStatus in
			// createLocalAccount.
			case 11:
				message = getString(StringIds.accountExistsMessage);

				if (AppConfig.useCustomDialog) {

					dialog = new MessageDialog(this, message);
				} else {

					dialog = DialogFactory.createDialog(this, message);
				}
				break;
			case 12:
				message = getString(StringIds.accountErrorMessage);

				if (AppConfig.useCustomDialog) {

					dialog = new MessageDialog(this, message);
				} else {

					dialog = DialogFactory.createDialog(this, message);
				}
				break;
			case 13:
				message = getString(StringIds.invalidNameMessage);

				if (AppConfig.useCustomDialog) {

					dialog = new MessageDialog(this, message);
				} else {

					dialog = DialogFactory.createDialog(this, message);
				}
				break;
			case 14:
				message = getString(StringIds.invalidPasswordMessage);

				if (AppConfig.useCustomDialog) {

					dialog = new MessageDialog(this, message);
				} else {

					dialog = DialogFactory.createDialog(this, message);
				}
				break;
			case 15:
				message = getString(StringIds.invalidDataMessage);

				if (AppConfig.useCustomDialog) {

					dialog = new MessageDialog(this, message);
				} else {

					dialog = DialogFactory.createDialog(this, message);
				}
				break;
			// attemptLogin shows id 17 when either field is empty. Id 16 shares the same message.
			case 16:
			case 17:

				message = getString(StringIds.accountFailedMessage);

				if (AppConfig.useCustomDialog) {

					dialog = new MessageDialog(this, message);
				} else {

					dialog = DialogFactory.createDialog(this, message);
				}
				break;
			// Uses the same message as id 12.
			case 19:
				message = getString(StringIds.accountErrorMessage);

				if (AppConfig.useCustomDialog) {

					dialog = new MessageDialog(this, message);
				} else {

					dialog = DialogFactory.createDialog(this, message);
				}
				break;


			// Reached through showRecoveryOptions, which is bound to registerLink, and only while
			// connected.
			case 20:

				message = getString(StringIds.recoveryMessage);

				if (AppConfig.useCustomDialog) {

					dialog = new MessageDialog(this, AppConfig.appTitle, message);

					String positiveLabel = getResources().getString(StringIds.positiveButton);
					((MessageDialog) dialog).addButton(positiveLabel).setOnClickListener(new RecoveryDialogPositiveListener(this, dialog));

					String negativeLabel = getResources().getString(StringIds.negativeButton);
					((MessageDialog) dialog).addButton(negativeLabel).setOnClickListener(new RecoveryDialogNegativeListener(this, dialog));
				} else {

					builder = new AlertDialog.Builder(this);
					builder.setMessage(message).setTitle(AppConfig.appTitle).setIcon(ChatResources.appIcon).setPositiveButton(StringIds.positiveButton, new RecoveryAlertPositiveListener(this))
					.setNegativeButton(StringIds.negativeButton, new RecoveryAlertNegativeListener(this));
					dialog = builder.create();
				}
				break;


			// Shown by the help button. It has a single confirming button.
			case 21:
				message = getString(StringIds.helpMessage);

				if (AppConfig.useCustomDialog) {

					dialog = new MessageDialog(this, AppConfig.appTitle, message);
					String positiveLabel = getResources().getString(StringIds.helpConfirmButton);
					((MessageDialog) dialog).addButton(positiveLabel).setOnClickListener(new HelpDialogListener(this, dialog));
				} else {

					builder = new AlertDialog.Builder(this);
					builder.setMessage(message).setTitle(AppConfig.appTitle).setIcon(ChatResources.appIcon).setPositiveButton(StringIds.helpConfirmButton, new HelpAlertPositiveListener(this));
					dialog = builder.create();
				}
				break;
		}


		return dialog;
	}


	@Override
	public void onDismiss(DialogInterface dialog) {

		// Only the registration progress dialog matters here, and every other dismissed dialog is
		// ignored. A NullPointerException raised inside is printed and swallowed.
		try {

			if ((progressDialog != null) && dialog.equals(progressDialog)) {

				if (RegistrationManager.registrationState == RegistrationState.REGISTERED) {

					onRegistered();
				} else {

					populateAccountFields();
				}
			}
		} catch (final NullPointerException e) {

			e.printStackTrace();
		}
	}


	@Override
	protected void onPause() {

		super.onPause();
		debugLog("onPause", "entered. registrationState: " + RegistrationManager.registrationState);

		try {

			// One unregisterReceiver call removes every filter registered for statusReceiver in
			// onResume. A failure, for example when the receiver was not registered, is printed
			// and ignored.
			unregisterReceiver(statusReceiver);
		} catch (Exception e) {

			e.printStackTrace();
		}
	}


	@Override
	protected void onStop() {

		super.onStop();
		MyApplication.scheduleIdleTimeout(this);
	}


	@Override
	protected void onDestroy() {

		super.onDestroy();


		// Same teardown list as dialog 1. The static countdown is cancelled and cleared here so no
		// later instance inherits it.
		removeDialog(2);
		removeDialog(19);


		removeDialog(4);
		removeDialog(10);
		removeDialog(0);
		removeDialog(9);
		removeDialog(20);
		removeDialog(13);
		removeDialog(14);
		removeDialog(1);

		cancelCountDown();
		System.gc();

		MyApplication.bringInCallToFront(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);

		// Request 1001 comes from openAddAccountActivity and 1002 from openResetPassword. In both,
		// the returned credentials are written into the fields and sign-in starts at once.
		// Cancelled results, missing extras and other codes are ignored.
		switch (requestCode) {

			case 1001:

				if ((resultCode == RESULT_OK) && (intent != null) && (intent.getExtras() != null)) {

					String username = intent.getExtras().getString("tj.tcell.client.android.phone.DATA_KEY_USERNAME");
					String password = intent.getExtras().getString("tj.tcell.client.android.phone.DATA_KEY_PASSWORD");


					accountInput.setText(username);
					passwordInput.setText(password);


					attemptLogin();
				}
				break;
			case 1002:

				if ((resultCode == RESULT_OK) && (intent != null) && (intent.getExtras() != null)) {

					String username = intent.getExtras().getString("tj.tcell.client.android.phone.DATA_KEY_USERNAME");
					String password = intent.getExtras().getString("tj.tcell.client.android.phone.DATA_KEY_PASSWORD");
					accountInput.setText(username);
					passwordInput.setText(password);


					attemptLogin();
				}
				break;
		}
	}


	@Override
	public void onClick(View view) {

		// Views are matched by id. registerLink leads to the recovery dialog, while
		// resetPasswordLink opens ResetPasswordActivity.
		if (view.getId() == registerLink.getId()) {

			showRecoveryOptions();
		} else if (view.getId() == loginButton.getId()) {

			attemptLogin();
		} else if (view.getId() == resetPasswordLink.getId()) {

			openResetPassword();
		} else if (view.getId() == languageEnLink.getId()) {

			setLanguage("en");
		} else if (view.getId() == languageTjLink.getId()) {

			setLanguage("tj");
		} else if (view.getId() == languageRuLink.getId()) {

			setLanguage("ru");
		} else if (view.getId() == helpButton.getId()) {

			removeDialog(21);
			showDialog(21);
		}
	}

	/**
	 * opens the password reset screen, or the no-connection dialog when offline
	 */
	private void openResetPassword() {

		// The result comes back under request 1002 in onActivityResult.
		if (NetworkStateManager.isClientConnected()) {

			Intent intent = new Intent(getApplicationContext(), ResetPasswordActivity.class);

			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startActivityForResult(intent, 1002);
		} else {

			if (!isFinishing()) {

				removeDialog(2);
				showDialog(2);
			}
		}
	}


	private void showRecoveryOptions() {

		// Online it offers recovery (dialog 20), and offline it shows the no-connection dialog
		// (dialog 2).
		if (NetworkStateManager.isClientConnected()) {

			if (!isFinishing()) {

				removeDialog(20);
				showDialog(20);
			}
		} else {

			removeDialog(2);
			showDialog(2);
		}
	}

	/**
	 * True when either field is empty. Whitespace counts as text, so a password of a single space
	 * passes.
	 */
	private boolean areFieldsEmpty() {

		return ((passwordInput.getText().toString().equals("")) || (accountInput.getText().toString().equals("")));
	}


	/**
	 * Tries an automatic sign-in at start-up. This needs accounts present, AccountManager.loaded,
	 * a connection, AccountManager.enabled, a non-null lastAccount, and that account enabled with
	 * a non-empty password. With no accounts it does nothing. With accounts but no connection it
	 * shows dialog 2, whether or not they are loaded.
	 */
	private void initAccounts() {

		debugLog("init", "entered");


		AccountManager.loadAccounts(this);


		if (AccountManager.accounts.size() == 0) {

			debugLog("init", "no account present!");
		} else {

			debugLog("init", "account present!");

			if (AccountManager.loaded) {

				if (NetworkStateManager.isClientConnected()) {

					debugLog("init", "register last active account! AccountManager.registerLastAccount:" + AccountManager.enabled
							+ ", AccountManager.lastRegisteredAccountName:" + AccountManager.lastAccount);

					if (AccountManager.enabled && (AccountManager.lastAccount != null)) {

						// lastAccount is a key into the accounts table, so a name missing from it
						// gives null and skips the automatic sign-in.
						Account account = AccountManager.accounts.get(AccountManager.lastAccount);

						if ((account != null) && account.isEnabled() && !TextUtils.isEmpty(account.getPassword())) {

							setIntent(getIntent().putExtra("registeringAccountName", AccountManager.lastAccount));

							if (!isFinishing()) {

								removeDialog(1);
								showDialog(1);
							}
						}
					}
				} else {

					debugLog("init", "connection is not available!");

					if (!isFinishing()) {

						removeDialog(1);
						removeDialog(2);
						showDialog(2);
					}
				}
			} else {

				if (!NetworkStateManager.isClientConnected()) {

					debugLog("init", "connection is not available!");

					if (!isFinishing()) {

						removeDialog(1);
						removeDialog(2);
						showDialog(2);
					}
				}
			}
		}
	}


	private void registerStatusReceivers() {

		// The same receiver is registered once per action, each with its own IntentFilter.
		registerReceiver(statusReceiver, new IntentFilter(RegistrationManager.newVersionAction));
		registerReceiver(statusReceiver, new IntentFilter(RegistrationManager.propertiesNotLoadedAction));
		registerReceiver(statusReceiver, new IntentFilter(RegistrationManager.invalidCertificateAction));
		registerReceiver(statusReceiver, new IntentFilter(RegistrationManager.connectionTimeoutAction));
		registerReceiver(statusReceiver, new IntentFilter(RegistrationManager.regStateAction));
		registerReceiver(statusReceiver, new IntentFilter(NetworkStateManager.registerLastActiveAccountAction));
		registerReceiver(statusReceiver, new IntentFilter(RegistrationManager.regRetryAction));
	}


	private void initViews() {

		try {

			// The window feature has to be requested before setContentView, as the platform
			// requires.
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			setContentView(LayoutIds.loginAccountLayout);

			loginButton = (Button) findViewById(ViewIds.loginButton);

			passwordInput = (EditText) findViewById(ViewIds.passwordInput);

			accountInput = (ConstantPrefixEditText) findViewById(ViewIds.accountInput);


			countDownLabel = (TextView) findViewById(ViewIds.countDownLabel);

			registerLink = (TextView) findViewById(ViewIds.registerLink);

			resetPasswordLink = (TextView) findViewById(ViewIds.resetPasswordLink);


			languageEnLink = (TextView) findViewById(ViewIds.languageEnLink);

			languageTjLink = (TextView) findViewById(ViewIds.languageTjLink);

			languageRuLink = (TextView) findViewById(ViewIds.languageRuLink);

			helpButton = (ImageButton) findViewById(ViewIds.helpButton);


			// Only digits and dots are accepted, and the length filter caps input at 20
			// characters.
			accountInput.setKeyListener(DigitsKeyListener.getInstance("0123456789."));

			accountInput.setInputType(InputType.TYPE_CLASS_PHONE);

			InputFilter[] inputFilters = { new InputFilter.LengthFilter(20) };
			accountInput.setFilters(inputFilters);

			loginButton.setOnClickListener(this);

			registerLink.setOnClickListener(this);
			resetPasswordLink.setOnClickListener(this);

			languageEnLink.setOnClickListener(this);
			languageTjLink.setOnClickListener(this);
			languageRuLink.setOnClickListener(this);

			helpButton.setOnClickListener(this);
		} catch (final InflateException e) {

			e.printStackTrace();

			finish();
		}
	}


	private void onRegistered() {

		// Result code 201 tells the caller that sign-in succeeded. Automatic registration is
		// re-enabled before the screen closes.
		Toast.makeText(this, StringIds.registeredToast, Toast.LENGTH_SHORT).show();

		setResult(201);
		RegistrationManager.setAutoRegisterAllowed(true);


		finish();
	}


	private void handleRegState() {

		debugLog("checkRegState", "regState: " + RegistrationManager.registrationErrorType.toString());

		// REG_TIMEOUT first dismisses and discards the progress dialog so the error is not hidden
		// behind it. The three other listed codes show dialog 5 directly, and any other code shows
		// nothing.
		switch (RegistrationManager.registrationErrorType) {

			case REG_TIMEOUT:

				if ((progressDialog != null) && progressDialog.isShowing()) {

					progressDialog.dismiss();

					removeDialog(1);
				}

				if (!isFinishing()) {

					removeDialog(5);
					showDialog(5);
				}
				break;
			case OPTIONS_TIMEOUT:
			case USER_SIGNED_IN_ELSEWHERE:
			case TRNSCT_FAILURE:

				if (!isFinishing()) {

					removeDialog(5);
					showDialog(5);
				}
				break;
		}

		// The error type is reset after every call, so a later resume does not show the same error
		// again.
		RegistrationManager.registrationErrorType = RegistrationErrorCode.NO_ERR_USER_SIGN_OUT;
	}


	private void attemptLogin() {

		// Empty input shows dialog 17. Otherwise an offline device gets dialog 2 and the flow
		// stops.
		if (areFieldsEmpty()) {

			if (!isFinishing()) {

				removeDialog(17);
				showDialog(17);
			}
		} else {

			debugLog("onClick", "entered. registration state: " + RegistrationManager.registrationState);


			if (NetworkStateManager.isClientConnected()) {

				String possibleExistingAccount = accountInput.getText().toString();
				Account account = null;

				// Accounts are keyed by the exact text entered, so a number typed differently from
				// the stored key counts as a new account.
				if (AccountManager.accounts.get(possibleExistingAccount) != null) {

					account = AccountManager.accounts.get(possibleExistingAccount);
				}


				boolean accountCreated = false;

				// A new number goes through createLocalAccount, which keeps a single account. The
				// first key is then that new account, or the old one when validation failed and
				// accountCreated stays false.
				if (account == null) {

					accountCreated = createLocalAccount();
					String firstAccount = getFirstAccountName();

					account = AccountManager.accounts.get(firstAccount);
				} else {

					String enteredPassword = passwordInput.getText().toString();
					String passwordMask = "***************";

					// The field still holds the placeholder written by populateAccountFields, so
					// the stored password is kept. Any other text replaces it. The placeholder
					// check ignores case, which has no effect on asterisks.
					if (passwordMask.equalsIgnoreCase(enteredPassword)) {

						accountCreated = true;
					} else {

						account.setPassword(passwordInput.getText().toString());
						accountCreated = true;
					}
				}

				if (accountCreated) {

					SettingsManager.putBoolean("welcomeScreenShown", true);

					// An account with no stored password is not registered.
					if (!TextUtils.isEmpty(account.getPassword())) {

						if (RegistrationManager.registrationState != RegistrationState.UNREGISTERED) {

							// All three branches below do the same work. They set busy, store the
							// name for the progress title, then rebuild dialog 1. The only
							// exception is when a progress dialog is already showing, in which
							// case the click is ignored.
							if (progressDialog == null) {

								// busy is true when there is no previous account or the name
								// differs from it, and false for the same name. The comparison
								// ignores case, so lastAccount "Ab" with input "ab" gives false.
								if (AccountManager.lastAccount == null) {

									AccountManager.busy = true;
								} else {

									if (!AccountManager.lastAccount.equalsIgnoreCase(possibleExistingAccount)) {

										AccountManager.busy = true;
									} else {

										AccountManager.busy = false;
									}
								}

								setIntent(getIntent().putExtra("registeringAccountName", getFirstAccountName()));

								if (!isFinishing()) {

									removeDialog(1);
									showDialog(1);
								}
							} else if (progressDialog.isShowing()) {

								return;
							} else {

								if (AccountManager.lastAccount == null) {

									AccountManager.busy = true;
								} else {

									if (!AccountManager.lastAccount.equalsIgnoreCase(possibleExistingAccount)) {

										AccountManager.busy = true;
									} else {

										AccountManager.busy = false;
									}
								}

								setIntent(getIntent().putExtra("registeringAccountName", getFirstAccountName()));

								if (!isFinishing()) {

									removeDialog(1);
									showDialog(1);
								}
							}
						} else {

						if (AccountManager.lastAccount == null) {

							AccountManager.busy = true;
						} else {

							if (!AccountManager.lastAccount.equalsIgnoreCase(possibleExistingAccount)) {

								AccountManager.busy = true;
							} else {

								AccountManager.busy = false;
							}
						}

						setIntent(getIntent().putExtra("registeringAccountName", getFirstAccountName()));

						removeDialog(1);
						showDialog(1);
						}
					}
				}
			} else {

				debugLog("onClick", "No internet connection!");

				if (!isFinishing()) {

					removeDialog(1);
					removeDialog(2);
					showDialog(2);
				}
			}
		}
	}

	private void cancelTimerIfStale() {

		// Cancels the countdown when a timer exists but the accounts table, the default account
		// name, or its entry is missing. With no timer it does nothing.
		boolean activeAccount = true;

		if ((countDownTimer != null) && ((AccountManager.accounts == null) || (AccountManager.defaultAccount == null) || (AccountManager.accounts.get(AccountManager.defaultAccount) == null))) {

			activeAccount = false;
		}


		if (!activeAccount) {

			cancelCountDown();
		}
	}

	private void cancelCountDown() {

		if (countDownTimer != null) {

			// The static field is cleared as well, so a later check sees no timer.
			countDownTimer.cancel();
			countDownTimer = null;
			countDownLabel.setVisibility(View.INVISIBLE);
		}
	}

	private void populateAccountFields() {

		// Keys are sorted case-insensitively, and each account overwrites the two fields in turn,
		// so the last name in that order ends up shown. Both branches of the condition write the
		// same values. The password field gets the placeholder that attemptLogin later recognises
		// as unchanged.
		final Vector<String> sortedList = new Vector<String>(AccountManager.accounts.keySet());

		debugLog("generateListViewFromTable", "Generating listView from account table...");


		Collections.sort(sortedList, String.CASE_INSENSITIVE_ORDER);

		Enumeration<String> sortedEnum = sortedList.elements();

		while (sortedEnum.hasMoreElements()) {

			Account ONLY_ACCOUNT = AccountManager.accounts.get((sortedEnum.nextElement()));

			if (AccountManager.enabled && (AccountManager.lastAccount != null)) {

				accountInput.setText(ONLY_ACCOUNT.getUsername());
				passwordInput.setText("***************");
			} else {

				accountInput.setText(ONLY_ACCOUNT.getUsername());
				passwordInput.setText("***************");
			}

			// The watchers and the focus listener are attached only when at least one account
			// exists.
			accountInput.addTextChangedListener(new AccountTextWatcher(this));
			passwordInput.addTextChangedListener(new PasswordTextWatcher(this));
			passwordInput.setOnFocusChangeListener(new PasswordFocusListener(this));
		}
	}

	private String getFirstAccountName() {

		// Takes the first key in the table's own key order, not sorted, and returns that account's
		// username. With an empty table it returns an empty string.
		String resultName = "";

		Vector<String> sortedList = new Vector<String>(AccountManager.accounts.keySet());
		Enumeration<String> sortedEnum = sortedList.elements();


		if (sortedEnum.hasMoreElements()) {

			Account ONLY_ACCOUNT = AccountManager.accounts.get((sortedEnum.nextElement()));
			resultName = ONLY_ACCOUNT.getUsername();
		}


		return resultName;
	}

	/**
	 * Creating new account locally
	 */
	public boolean createLocalAccount() {

		// Builds a disabled, non-local account from the two fields and lets
		// AccountManager.getAccountStatus validate it. Status codes 0 to 4 show dialogs 11 to 15
		// and return false. Status code 5 replaces the whole table with this single account and
		// returns true.
		boolean status = false;

		debugLog("LoginAccountActivity", "@createAccountAtLocal");

		Account account = new Account();
		account.setUsername(accountInput.getText().toString());
		account.setPassword(passwordInput.getText().toString());
		account.setEnabled(false);
		account.setLocalAccount(false);

		if (AppConfig.presenceEnabled) {

			// The domain is blanked only when presence is enabled.
			account.setDomain("");
		}


		switch (AccountManager.getAccountStatus(account)) {

			case 0:

				if (!isFinishing()) {

					removeDialog(11);
					showDialog(11);
				}
				break;
			case 1:

				if (!isFinishing()) {

					removeDialog(12);
					showDialog(12);
				}
				break;
			case 2:

				if (!isFinishing()) {

					removeDialog(13);
					showDialog(13);
				}
				break;
			case 3:

				if (!isFinishing()) {

					removeDialog(14);
					showDialog(14);
				}
				break;
			case 4:

				if (!isFinishing()) {

					removeDialog(15);
					showDialog(15);
				}
				break;
			case 5:

				debugLog("LoginAccountActivity", "in account VALID");

				if (AppConfig.presenceEnabled) {

				}

				/** only a single account is kept **/
				AccountManager.accounts.clear();
				AccountManager.saveAccounts();

				status = true;

				// The account is keyed by its username, which matches the text attemptLogin uses
				// to look accounts up.
				AccountManager.accounts.put(account.getUsername(), account);
				AccountManager.saveAccounts();
				break;
		}


		return status;
	}

	/**
	 * Open Google Play
	 */
	private void openPlayStoreListing() {

		try {

			// The market scheme opens the store app. When no activity handles it, the web page for
			// the same package id is opened instead.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + AppConfig.packageName)));
		} catch (ActivityNotFoundException anfe) {

			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + AppConfig.packageName)));
		}
	}


	/**
	 * The language links pass "en", "tj" or "ru". Labels are refreshed straight away so the screen
	 * does not have to be recreated.
	 */
	public void setLanguage(String language) {

		Utils.applyLocale(language);

		updateLabels();
	}


	private void updateLabels() {

		// Every label and hint is set again by resource id, so the texts follow whatever locale is
		// now applied.
		loginButton.setText(StringIds.loginLabel);


		resetPasswordLink.setText(StringIds.registerLabel);
		registerLink.setText(StringIds.resetPasswordLabel);


		accountInput.setHint(StringIds.accountHint);
		passwordInput.setHint(StringIds.passwordHint);


		updateLanguageTypeface();
	}


	private void updateLanguageTypeface() {

		// All three links are reset to normal weight, then the saved language is made bold,
		// ignoring case. A saved "RU" bolds the ru link, and an unknown value leaves none bold.
		String language = Utils.getSavedLanguage();

		languageEnLink.setTypeface(Typeface.DEFAULT);
		languageRuLink.setTypeface(Typeface.DEFAULT);
		languageTjLink.setTypeface(Typeface.DEFAULT);


		if (language.equalsIgnoreCase("en")) {

			languageEnLink.setTypeface(Typeface.DEFAULT_BOLD);
		} else if (language.equalsIgnoreCase("ru")) {

			languageRuLink.setTypeface(Typeface.DEFAULT_BOLD);
		} else if (language.equalsIgnoreCase("tj")) {

			languageTjLink.setTypeface(Typeface.DEFAULT_BOLD);
		}
	}


	private void openAddAccountActivity(boolean isLineOwning) {

		Intent intent = new Intent(getApplicationContext(), NewAddAccountActivity.class);

		intent.setAction(Intent.ACTION_INSERT);

		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		Bundle bundle = new Bundle();
		// The line-owning flag comes from the caller, and processing-close is always false. The
		// result returns under request 1001, which fills the fields and signs in.
		bundle.putBoolean("tj.tcell.client.android.phone.LINE_OWNING_STATUS", isLineOwning);
		bundle.putBoolean("tj.tcell.client.android.phone.IS_CLOSED_WHEN_PROCESSING", false);
		intent.putExtras(bundle);


		startActivityForResult(intent, 1001);
	}
}
