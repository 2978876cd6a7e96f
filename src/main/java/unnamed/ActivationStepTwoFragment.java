/*
 * Runs the second account-activation step, in which the user enters a pin code before a time limit
 * runs out. onViewCreated unpacks the values passed in the arguments, builds the views, receivers
 * and UI handler in initViews, and starts the countdown timer. onResume then registers the three
 * broadcast receivers on the activity, and onDestroy unregisters them and cancels the timer.
 * Dialogs opened by the timer and the receivers report back through onActivityResult by request
 * code, which leads to a pin resend, finishing the activity, returning to step one, or the
 * credentials screen filled from accountUsername and accountPassword.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.TimerTask;

import tj.tcell.client.android.phone.common.ui.accounts.ResendPincodeForAccCreIntentService;

public class ActivationStepTwoFragment extends Fragment {
	/**
	 * Each flag keeps registerReceivers from registering the same receiver twice, since onResume
	 * runs every time the fragment resumes; onDestroy clears the flags again.
	 */
	private boolean resumeReceiverRegistered = false;
	private boolean resendReceiverRegistered = false;
	private boolean finalizeReceiverRegistered = false;
	
	/**
	 * These fields are static, so one value is shared by all instances of this fragment: the timer
	 * sets the flag, and onViewCreated sets the image bytes.
	 */
	public static boolean countdownRunning = false;
	public static byte[] frontImageBytes = null;
	public static byte[] addressImageBytes = null;
	
	/**
	 * registerReceivers matches each receiver through an IntentFilter on one of these actions, and
	 * FinalizeResultReceiver compares the incoming action with finalizeActionName.
	 */
	public static String resumeActionName = "com.argela.wirofon.resumeActivationActionString";
	public static String resendActionName = "com.argela.wirofon.resendPincodeForAccCreActionString";
	public static String finalizeActionName = "com.argela.wirofon.finalizeAppForAccCreActionString";
	
	public EditText pinCodeField = null;
	TextView countdownText = null;
	Button submitButton = null;
	private Button resendButton = null;
	
	Context hostContext = null;
	public Context appContext = null;
	ProgressDialog progressDialog = null;
	Handler uiHandler = null;
	public BroadcastReceiver resumeReceiver = null;
	public BroadcastReceiver resendReceiver = null;
	public BroadcastReceiver finalizeReceiver = null;
	CountDownTimer countdownTimer = null;
	TimerTask timerTask = null;
	/**
	 * FinalizeResultReceiver clears both fields at the start of every broadcast and fills them
	 * only on result code 1, just before showCongratsScreen reads them.
	 */
	String accountUsername = null;
	String accountPassword = null;
	
	public String accountType = "";
	public String accountCode = "";
	/**
	 * This field holds a count of minutes as text, which is parsed as a double in onViewCreated;
	 * if it is left empty, no timer is started.
	 */
	public String timeoutMinutes = "";
	public String msisdn = "";
	public String customerName = "";
	public String customerSurname = "";
	public String identityNumber = "";
	public String birthDate = "";
	public String taxNumber = "";
	public String postalAddress = "";
	public String frontImageUri = "";
	public String addressImageUri = "";
	public boolean skipDetails = false;
	
	public Thread.UncaughtExceptionHandler uncaughtExceptionHandler = null;
	
	ErrorListener stepTwoListener = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	

	/**
	 * The receiver fields are created in initViews, which runs from onViewCreated, and the
	 * lifecycle reaches onResume only after that, so the receivers exist by the time they are
	 * registered here.
	 */
	private void registerReceivers() {
		if (!resumeReceiverRegistered) {
			IntentFilter intentFilter = new IntentFilter(resumeActionName);
			getActivity().registerReceiver(resumeReceiver, intentFilter);
			resumeReceiverRegistered = true;
		}
		
		if (!resendReceiverRegistered) {
			IntentFilter intentFilter = new IntentFilter(resendActionName);
			getActivity().registerReceiver(resendReceiver, intentFilter);
			resendReceiverRegistered = true;
		}
		
		if (!finalizeReceiverRegistered) {
			IntentFilter intentFilter = new IntentFilter(finalizeActionName);
			getActivity().registerReceiver(finalizeReceiver, intentFilter);
			finalizeReceiverRegistered = true;
		}
	}
	

	@Override
	public void onPause() {
		super.onPause();
	}
	

	@Override
	public void onResume() {
		super.onResume();
		registerReceivers();
	}
	

	@Override
	public void onStop() {
		super.onStop();
	}
	

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(LayoutIds.fragment_account_step_two, container, false);
		
		// hostContext must be set here, before onViewCreated, because initViews and resendPincode
		// use it for the input manager and the progress dialog.
		this.hostContext = getActivity();
		this.appContext = getActivity().getApplicationContext();
		
		return rootView;
	}
	

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// Expected list layout: 0 account type, 1 timeout minutes, 2 account code, 3 msisdn, 4
		// skip flag (true in any letter case), 5 to 10 the customer details. If the list is
		// absent, every field keeps its empty default and no countdown starts.
		if (getArguments().getStringArrayList("tr.com.argela.client.android.NewAddAccountActivity.PassedDataKeyToFragmentTwo") != null) {
			ArrayList<String> passedData = getArguments().getStringArrayList("tr.com.argela.client.android.NewAddAccountActivity.PassedDataKeyToFragmentTwo");
			
			this.accountType = passedData.get(0);
			this.timeoutMinutes = passedData.get(1);
			
			this.accountCode = passedData.get(2);
			this.msisdn = passedData.get(3);
			
			/* The remaining entries are only read when the details are not skipped */
			if (passedData.get(4).equalsIgnoreCase("true")) {
				this.skipDetails = true;
			}
			
			else {
				this.skipDetails = false;
			}
			
			if (!this.skipDetails) {
				this.customerName = passedData.get(5);
				this.customerSurname = passedData.get(6);
				this.identityNumber = passedData.get(7);
				this.birthDate = passedData.get(8);
				this.taxNumber = passedData.get(9);
				this.postalAddress = passedData.get(10);
				
				// The image arrays go into the shared static fields, so each new instance that
				// reads details overwrites the previous values.
				frontImageBytes = getArguments().getByteArray("imageByteArray");
				addressImageBytes = getArguments().getByteArray("imageByteArray2");
				
				this.frontImageUri = getArguments().getString("frontImageUri");
				this.addressImageUri = getArguments().getString("adressImageUri");
			}
		}
		
		/*
		 *  To initialize the fragment's views.
		 */
		initViews(view, savedInstanceState);
		
		/* To keep the keyboard from popping up first */
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		if (!TextUtils.isEmpty(this.timeoutMinutes)) {
			// Example: "2" gives 2 × 60 × 1000 = 120000 ms, and "1.5" gives 90000 ms; with ticks
			// every 1000 ms, the display changes once a second. Text that is not numeric makes
			// parseDouble throw NumberFormatException.
			double countdownMillis = Double.parseDouble(this.timeoutMinutes) * ( (double) 60 ) * (double)1000;
			countdownTimer = new ActivationCountdownTimer(this, (long)countdownMillis, 1000);
			countdownTimer.start();  // This is where the timer actually starts
		}
	}
	
	
	/**
	 * To initialize the fragment's views.
	 */
	private void initViews(View rootView, Bundle savedInstanceState) {
		// The three receivers and the handler are created here so that they exist before onResume
		// registers the receivers and before the timer posts to uiHandler.
		finalizeReceiver = new FinalizeResultReceiver(this);
		resendReceiver = new ResendPincodeReceiver(this);
		resumeReceiver = new ResumeActivationReceiver(this);
		// The handler is bound to the main looper, so messages 100 from the timer and 200 from the
		// finalize receiver are handled on the UI thread.
		uiHandler = new ActivationHandler(this, Looper.getMainLooper());
		
		pinCodeField = (EditText) rootView.findViewById(ViewIds.pin_code_field);
		pinCodeField.requestFocus();
		
		/*  Keep the soft keyboard hidden. */
		InputMethodManager inputManager = (InputMethodManager) this.hostContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow( pinCodeField.getWindowToken(),InputMethodManager.RESULT_UNCHANGED_SHOWN);
		countdownText = (TextView) rootView.findViewById(ViewIds.countdown_text);
	
		submitButton = (Button) rootView.findViewById(ViewIds.submit_button);
		// The submit button starts out disabled whenever the pin field starts empty.
		submitButton.setEnabled(!TextUtils.isEmpty(pinCodeField.getText().toString()));
		submitButton.setOnClickListener(new ResumeActivationClickListener(this));
		
		resendButton = (Button) rootView.findViewById(ViewIds.resend_button);
		resendButton.setOnClickListener(new ConfirmClickListener2(this));
		
		pinCodeField.addTextChangedListener(new ButtonEnablingTextWatcher(this));
	}
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// Any host activity must implement ErrorListener; stepTwoListener is later used to return
		// to step one for request codes 20016 and 20019.
		if (!(activity instanceof ErrorListener)) {
			throw new ClassCastException(activity.toString()+" must implemenet OnButtonPressedListenerStepTwo");
		}
		
		stepTwoListener = (ErrorListener)activity;
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the flags lets a later registerReceivers call register again.
		resumeReceiverRegistered = false;
		resendReceiverRegistered = false;
		finalizeReceiverRegistered = false;
		
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; the exception is caught and only logged.
		try {
			getActivity().unregisterReceiver(resumeReceiver);
			getActivity().unregisterReceiver(resendReceiver);
			getActivity().unregisterReceiver(finalizeReceiver);
		}
		
		catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		}
		
		// Cancelling the timer stops onTick and onFinish from writing to this fragment's views
		// after it is destroyed.
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
		
		if (timerTask != null) {
			timerTask.cancel();
		}
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request codes come from setTargetFragment calls: 20014 from
		// ActivationCountdownTimer.onFinish and 20019 from the dialogs in FinalizeResultReceiver.
		// In every case, RESULT_CANCELED does nothing.
		switch (requestCode) {
			case 20014:
				if (getActivity().RESULT_OK == resultCode) {
					// With RESULT_OK, the extra is expected to hold Resend or Cancel; any other
					// value leaves the screen as it is.
					String choiceResult = data.getStringExtra("tj.tcell.client.android.phone.common.ui.fragmentTwoSelectedChoiceKeyFromTimeoutDialog");
					
					if (choiceResult.equals("Resend")) {
						resendPincode();
					}
					
					else if (choiceResult.equals("Cancel")) {
						if (getActivity() != null) {
							getActivity().finish();
						}
					}	
				}
				
				else if (getActivity().RESULT_CANCELED == resultCode) {
					
				}
				break;
				
			case 20015:
				if (getActivity().RESULT_OK == resultCode) {
					String choiceResult = data.getStringExtra("tj.tcell.client.android.phone.common.ui.fragmentTwoMaxTrialExceededDialog");
					
					if (choiceResult.equals("Resend")) {
						resendPincode();
					}
					
					else if (choiceResult.equals("Cancel")) {
						if (getActivity() != null) {
							getActivity().finish();
						}
					}	
				}
				
				else if (getActivity().RESULT_CANCELED == resultCode) {
					
				}
			break;
			
			
			case 20016:
				if (getActivity().RESULT_OK == resultCode) {
					// When the extra is missing, the choice stays -1 and the activity finishes; 3
					// returns to step one with the collected details, and 1 shows the credentials
					// screen.
					String choiceResult = "-1";
					
					if (data.getStringExtra("tj.tcell.client.android.phone.common.ui.fragmentTwoConfirmationDialog") != null) {
						choiceResult = data.getStringExtra("tj.tcell.client.android.phone.common.ui.fragmentTwoConfirmationDialog");
					}
					
					if (choiceResult.equalsIgnoreCase("-1")) {
						if (getActivity() != null) {
							getActivity().finish();
						}
					}
					
					else if (choiceResult.equalsIgnoreCase("3")) {
						stepTwoListener.showStepOneNonTcell(customerName, customerSurname, msisdn, identityNumber, birthDate, taxNumber, postalAddress, frontImageUri, addressImageUri);
					}
					
					else if (choiceResult.equalsIgnoreCase("1")) {
						showCongratsScreen();
					}					
				}
				
				else if (getActivity().RESULT_CANCELED == resultCode) {
					
				}
			break;
			
			
			case 20017:
				if (getActivity().RESULT_OK == resultCode) {
					if (getActivity() != null) {
						if (getActivity() != null) {
							getActivity().finish();
						}
					}
				}
				
				else if (getActivity().RESULT_CANCELED == resultCode) {
					
				}
			break;
			
			
			case 20018:
				if (getActivity().RESULT_OK == resultCode) {
					if (getActivity() != null) {
						getActivity().finish();
					}
				}
				
				else if (getActivity().RESULT_CANCELED == resultCode) {
					
				}
			break;
			
			
			case 20019:
				if (getActivity().RESULT_OK == resultCode) {
					// An OK from the finalize-result dialog sends the user back to step one, with
					// every detail read from the arguments.
					stepTwoListener.showStepOneNonTcell(customerName, customerSurname, msisdn, identityNumber, birthDate, taxNumber, postalAddress, frontImageUri, addressImageUri);
				}
				
				else if (getActivity().RESULT_CANCELED == resultCode) {
					
				}
			break;
		}
	}
	
	
	/**
	 * Shows a spinner that cannot be dismissed, but only while the fragment is attached, and then
	 * starts the resend service. The service gets the resend URL, the msisdn, and
	 * AccountManager.pendingAccountId as its session value.
	 */
	private void resendPincode() {
		try {
			if (isAdded()) {
				progressDialog = new ProgressDialog(this.hostContext);
				progressDialog.setMessage(getResources().getString(StringIds.resend_progress_message));
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setCancelable(false);
				progressDialog.setCanceledOnTouchOutside(false);
	
				progressDialog.setOnKeyListener(new ProgressCancelListener(this));
				progressDialog.show();
			}
	
			String urlForActivateAccount = AppConfig.provisioningUrl + "/subscription/resendpin";
	
			Intent resendPincodeIntent = new Intent(getActivity(), ResendPincodeForAccCreIntentService.class);
		
			Bundle bundleForRISIntentService = new Bundle();
			bundleForRISIntentService.putString("urlForActivateAccount", urlForActivateAccount);
			bundleForRISIntentService.putString("MSISDNNoForIntentService", this.msisdn);
			bundleForRISIntentService.putString("JSessionIdForIntentService", AccountManager.pendingAccountId);
			resendPincodeIntent.putExtras(bundleForRISIntentService);
			getActivity().startService(resendPincodeIntent);
		}
		
		catch (IllegalStateException ex) {
			// An IllegalStateException shows a toast and finishes the activity unless it is
			// already finishing; a NullPointerException only shows a toast, so the user can try
			// again.
			ex.printStackTrace();
			Toast.makeText(AppConfig.context, "Unexpected error occured!", Toast.LENGTH_SHORT).show();
			
			if (!getActivity().isFinishing()) {
				getActivity().finish();
			}
		}
		
		catch (NullPointerException ex) {
			ex.printStackTrace();
			Toast.makeText(AppConfig.context, "Unexpected error occured! Try again...", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	final void hideKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// pinCodeField must already have been set by initViews, or this call throws.
		inputManager.hideSoftInputFromWindow( pinCodeField.getWindowToken(),InputMethodManager.RESULT_UNCHANGED_SHOWN);
	}
	
	
	/**
	 * Swaps the fragment container to a CredentialsFragment built from accountUsername and
	 * accountPassword. commitAllowingStateLoss lets this run from broadcast and dialog results
	 * that arrive after the state has been saved.
	 */
	final void showCongratsScreen() {
		FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
		CredentialsFragment credentialsFragment = CredentialsFragment.newInstance(accountUsername, accountPassword);
		
		transaction.replace(ViewIds.fragmentContainerId, credentialsFragment, "account_congrats");
		transaction.commitAllowingStateLoss();
	}
}
