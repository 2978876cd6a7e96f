/*
 * Runs the second reset step, where the user enters a pincode within a three-minute window and can
 * ask for a new one. onViewCreated reads four strings from the arguments, builds the views and
 * starts a ResendCountdownTimer. onResume registers the resume and resend broadcast receivers, and
 * onDestroy unregisters them and cancels the timer. Dialog results come back through
 * onActivityResult, where a resend choice calls resendPincode, which shows a spinner and starts
 * ResendPincodeResetPwIntentService. Registration state lives in static flags, so every instance
 * of this class shares it.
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
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import tj.tcell.client.android.phone.common.ui.accounts.ResendPincodeResetPwIntentService;

public class ResendPincodeResetPwFragment extends Fragment {
	
	/**
	 * Static, so a second instance skips registration while the first still holds it; onDestroy
	 * resets both flags.
	 */
	private static boolean resumeReceiverRegistered = false;
	private static boolean resendReceiverRegistered = false;
	
	/**
	 * Written by ResendCountdownTimer: true from the first tick until onFinish.
	 */
	public static boolean timerRunning = false;
	
	public static String resumeActionString = "com.argela.wirofon.resumeResetActionString";
	public static String resendPincodeActionString = "com.argela.wirofon.resendPincodeForResetPwString";
	
    public EditText codeEditText = null;
    TextView timerTextView = null;
    Button submitButton = null;
    private Button resendButton = null;
    
    Context activityContext = null;
    public Context appContext = null;
    
    ProgressDialog progressDialog = null;
    
    Handler uiHandler = null;
    
    public BroadcastReceiver resumeReceiver = null;
    public BroadcastReceiver resendReceiver = null;
    
    CountDownTimer countDownTimer = null;
    
    /**
     * Filled from indexes 0 to 3 of the argument list in onViewCreated; they stay empty when that
     * list is absent.
     */
    public String firstPassedData = "";
	public String thirdPassedData = "";
	public String secondPassedData = "";
    public String phoneNumber = "";
    
    String pendingValue = null;
    String pendingExtra = null;

    //listener that will be used to set credentials
    CredentialsCallback listener = null;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

    /**
     * Registers each receiver only while its static flag is false, so repeated onResume calls do
     * not register it twice. Both receivers must already exist, and initViews builds them during
     * onViewCreated, which runs before the fragment resumes.
     */
    private void registerReceivers() {
        if(!resumeReceiverRegistered){
            IntentFilter filter = new IntentFilter(resumeActionString);
            getActivity().registerReceiver(resumeReceiver, filter);
            resumeReceiverRegistered = true;
        }
        if (!resendReceiverRegistered) {
            IntentFilter filter2 = new IntentFilter(resendPincodeActionString);
            getActivity().registerReceiver(resendReceiver, filter2);
            resendReceiverRegistered = true;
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
		// Cancelling here stops onTick from writing into timerTextView after the view is gone.
		if(countDownTimer != null) {
			countDownTimer.cancel();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
            // Inflate the layout for this fragment
            View view = inflater.inflate(LayoutIds.resetPwStepTwo, container, false);
            activityContext = getActivity();
            appContext = getActivity().getApplicationContext();
            return view;
    }
    
    @SuppressWarnings("unchecked")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// getArguments must be non-null, and the list needs at least four entries, or get throws
		// IndexOutOfBoundsException.
		if(getArguments().getStringArrayList("tr.com.argela.client.android.NewAddAccountActivity.PassedDataKeyToFragmentTwo") !=null){
			ArrayList<String> passedData = getArguments().getStringArrayList("tr.com.argela.client.android.NewAddAccountActivity.PassedDataKeyToFragmentTwo");
			firstPassedData = passedData.get(0);
			secondPassedData = passedData.get(1);
			thirdPassedData = passedData.get(2);
			phoneNumber = passedData.get(3);
		}
		
		initViews(view, savedInstanceState);
	
		// Keeps the soft keyboard hidden whenever the window gains focus.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// 180000 ms with a 1000 ms interval gives a three-minute countdown updated once per
		// second; each new view starts a fresh timer.
		countDownTimer = new ResendCountdownTimer(this, 180000, 1000).start();
	}
    
    private void initViews(View view, Bundle savedInstanceState){
    	// Built once per instance, so a recreated view keeps the same objects that
    	// registerReceivers and onDestroy use.
    	if (resendReceiver == null) resendReceiver = new AccountCreationReceiver2(this);
    	if (resumeReceiver == null) resumeReceiver = new ResumeResetPwReceiver(this);
    	
    	// Bound to the main looper, so messages such as the 100 sent by ResendCountdownTimer are
    	// handled on the UI thread.
    	uiHandler = new UiMessageHandler(this, Looper.getMainLooper());

        codeEditText = (EditText)view.findViewById(ViewIds.pincodeInput);
        codeEditText.requestFocus();
            InputMethodManager imm = (InputMethodManager)activityContext.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
        // The pincode field takes focus while the keyboard is explicitly dismissed.
        imm.hideSoftInputFromWindow(codeEditText.getWindowToken(), 0);
        
        timerTextView = (TextView) view.findViewById(ViewIds.timerText);
        
        submitButton = (Button)view.findViewById(ViewIds.continueButton);
        // Starts disabled unless the field already holds text.
        submitButton.setEnabled(!TextUtils.isEmpty(codeEditText.getText().toString()));
        submitButton.setOnClickListener(new ResetPwClickListener(this));
        
    	resendButton = (Button)view.findViewById(ViewIds.resendButton);
        resendButton.setOnClickListener(new ConfirmClickListener3(this));
        
        codeEditText.addTextChangedListener(new PincodeTextWatcher(this));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement CredentialsCallback; otherwise attaching fails with a
            // ClassCastException that names the activity.
            listener = (CredentialsCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implemenet OnButtonPressedListenerStepTwoReset");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
            // Flags are reset before unregistering, so the next instance registers again even if
            // unregistering throws.
            resumeReceiverRegistered = false;
            resendReceiverRegistered = false;
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered; here it is only logged.
                getActivity().unregisterReceiver(resumeReceiver);
                getActivity().unregisterReceiver(resendReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            
        if(countDownTimer != null) {
        	countDownTimer.cancel();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Each request code belongs to a dialog targeted at this fragment; a result other than
        // RESULT_OK is ignored for every code.
        switch(requestCode){
            case 20014:
                if (resultCode == FragmentActivity.RESULT_OK){
                    // extract details from intent and act accordingly
                    final String selectedValue =
                        data.getStringExtra("tj.tcell.client.android.phone.common.ui.fragmentTwoSelectedChoiceKeyFromTimeoutDialog");
                    // The choice is a string: Resend asks for a new pincode, Cancel closes the
                    // activity if it is still attached, and any other value does nothing.
                    if (selectedValue.equals("Resend")){
                        resendPincode();
                    } else if (selectedValue.equals("Cancel")
                        && getActivity() != null){
                        getActivity().finish();
                    }
                }
                break;

            // Reads its choice from a different extra key but then acts the same way as 20014.
            case 20015:
                if (resultCode == FragmentActivity.RESULT_OK){
                    // extract details from intent and act accordingly
                    final String selectedValue =
                        data.getStringExtra("tj.tcell.client.android.phone.common.ui.fragmentTwoMaxTrialExceededDialog");
                    if (selectedValue.equals("Resend")){
                        resendPincode();
                    } else if (selectedValue.equals("Cancel")
                        && getActivity() != null){
                        getActivity().finish();
                    }
                }
                break;

            case 20016:
                if (resultCode == FragmentActivity.RESULT_OK){
                    // Defaults to -1 when the extra is absent, so a missing choice finishes the
                    // activity.
                    String selectedLaterNowOrExit = "-1";

                    if(data.getStringExtra("tj.tcell.client.android.phone.common.ui.fragmentTwoConfirmationDialog") != null){
                        selectedLaterNowOrExit = data.getStringExtra("tj.tcell.client.android.phone.common.ui.fragmentTwoConfirmationDialog");
                    }

                    if(selectedLaterNowOrExit.equalsIgnoreCase("-1")){
                        if(getActivity() != null) getActivity().finish();
                    }

                    else if(selectedLaterNowOrExit.equalsIgnoreCase("1")) {

                        // Choice 1 saves empty credentials through the host before finishing; any
                        // value other than -1 and 1 leaves the activity open.
                        listener.saveCredentials("", "");

                        if(getActivity() != null) getActivity().finish();
                    }

                }
                break;

            // 20017 and 20018 just finish the activity on RESULT_OK.
            case 20017:
                if (resultCode == FragmentActivity.RESULT_OK){

                    if(getActivity() != null) {
                        if(getActivity() != null) {
                            getActivity().finish();
                        }

                    }
                }
                break;

            case 20018:
                if (resultCode == FragmentActivity.RESULT_OK){

                    if(getActivity() != null) {
                        getActivity().finish();
                    }
                }
                break;
        }
    }

	private void resendPincode() {
        // Kept in an instance field, apart from the static dialog in ResetPasswordFragment. Touch
        // cannot cancel it, and DialogBackKeyListener receives its key events.
        progressDialog = new ProgressDialog(activityContext);
        progressDialog.setMessage(getResources().getString(StringIds.progressMessage));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnKeyListener(new DialogBackKeyListener(this));

        progressDialog.show();
        

        String urlForResendPincode =  AppConfig.provisioningUrl + "/password/resendpin";
        
        Intent stepOneIntent = new Intent(getActivity(), ResendPincodeResetPwIntentService.class);
        Bundle extras = new Bundle();
        extras.putString("urlForActivateAccount", urlForResendPincode);
        extras.putString("GSMNoForIntentService", phoneNumber);
        // The session id sent here is AccountManager.pendingPassword, which requestPasswordReset
        // in ResetPasswordFragment sets to an empty string during step one.
        extras.putString("JSessionIdForIntentService", AccountManager.pendingPassword);
        stepOneIntent.putExtras(extras);
        getActivity().startService(stepOneIntent);
    }

}
