package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import tj.tcell.client.android.phone.common.ui.accounts.ResetPwIntentService;

/**
 * Runs the first reset step: the user types a phone number, ResetPasswordClickListener checks it,
 * and requestPasswordReset shows a spinner and starts ResetPwIntentService. Results arrive as
 * broadcasts with resetPwActionString at a ResetPasswordResultReceiver, which onResume registers
 * and onDestroy unregisters. The host activity, the progress dialog and the registration flag are
 * static, so DismissProgressRunnable2 and some posted runnables reach them through the class, and
 * every instance shares them.
 */
public class ResetPasswordFragment extends Fragment implements View.OnClickListener {
	
	/**
	 * Guards registerResultReceiver against a second registration; onDestroy clears it.
	 */
	private static boolean receiverRegistered = false;

	/**
	 * Set in onAttach; it is the progress dialog's context, and some result runnables use it to
	 * reach the fragment manager.
	 */
	static Activity hostActivity = null;
	/**
	 * Created by requestPasswordReset, then dismissed and set to null by DismissProgressRunnable2
	 * when a result broadcast arrives.
	 */
	static ProgressDialog progressDialog= null;
	public static String resetPwActionString = "com.argela.wirofon.resetPwActionString";
	
	EditText phoneEditText = null;
	private TextView infoTextView = null;
	private ImageButton clearButton = null;
	private RelativeLayout inputLayout = null;
	ScrollView scrollView = null;
	private ImageButton helpButton = null;
	
	Button submitButton = null;
	
	/**
	 * Bound to the main looper; the result receiver sends it message 100 after the error, 0 and 10
	 * responses.
	 */
	Handler uiHandler = null;
	public BroadcastReceiver resultReceiver = null;
	
	OnResetPasswordListener listener = null;
	  
	public ResetPasswordFragment() {
	    // Required empty public constructor
	}
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
	        // Inflate the layout for this fragment
	        View view = inflater.inflate(LayoutIds.resetPwStepOne, container, false);
	        this.initViews(view, savedInstanceState, container);
	        
	        return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

    @Override
    public void onResume() {
        super.onResume();
        registerResultReceiver();
    }

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Registers only while the static flag is false; resultReceiver comes from initViews, which
	 * onCreateView runs before onResume.
	 */
	private void registerResultReceiver() {
		if(!receiverRegistered){
			IntentFilter filter = new IntentFilter(resetPwActionString);
			getActivity().registerReceiver(resultReceiver, filter);
			receiverRegistered = true;
		}
	}
	@Override
    public void onDestroy() {
        super.onDestroy();
        receiverRegistered = false;
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is logged and ignored.
            getActivity().unregisterReceiver(resultReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
	
	private void initViews(View view, Bundle savedInstanceState, ViewGroup container) {
		((TextView)view.findViewById(ViewIds.resetPwTitleText)).setText(StringIds.resetPwTitle);
		
		View inputContainer = view.findViewById(ViewIds.phoneInputContainer);
		infoTextView = (TextView) inputContainer.findViewById(ViewIds.phoneLabelText);
		phoneEditText = (EditText) inputContainer.findViewById(ViewIds.phoneNumberInput);
		
		infoTextView.setText(StringIds.phoneNumberLabel);
		
		// The phone input type brings up a numeric phone keypad.
		phoneEditText.setInputType(InputType.TYPE_CLASS_PHONE);
		phoneEditText.setHint("");

		phoneEditText.addTextChangedListener(new PhoneNumberTextWatcher(this));
		
		clearButton = (ImageButton) inputContainer.findViewById(ViewIds.clearButton);
		clearButton.setVisibility(View.GONE);
		
		helpButton = (ImageButton) inputContainer.findViewById(ViewIds.infoButton);
		helpButton.setOnClickListener(this);
		
		// Limits input to 12 characters; isPhoneNumberInvalid treats lengths 11 and 12 as valid.
		phoneEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
		
		scrollView = (ScrollView) view.findViewById(ViewIds.scrollView);
		scrollView.setScrollbarFadingEnabled(true);
		
		submitButton = (Button) view.findViewById(ViewIds.continueButton);
		submitButton.setEnabled(false);
		submitButton.setOnClickListener(new ResetPasswordClickListener(this));
		
		// Kept across view recreation, so the receiver that gets registered is the same object
		// that onDestroy unregisters.
		if (resultReceiver == null) {
			resultReceiver = new ResetPasswordResultReceiver(this);
		}
		uiHandler = new HideKeyboardHandler(this, Looper.getMainLooper());
		
		scrollView.scrollTo(0, 0);
	}

	@Override
    public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Stored statically so code without a fragment reference, such as
		// ShowNotificationMessageRunnable, can reach the activity.
		hostActivity  = activity;
        try {
            // The host must implement OnResetPasswordListener; otherwise attaching fails with
            // ClassCastException.
            listener = (OnResetPasswordListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implemenet OnActionReceivedListenerFromStepOne");
        }
	}
	
	public void onClick(View v) {
    	if(v.getId() == submitButton.getId()){
    		if(isPhoneNumberEmpty()){
    			ConfirmationDialogFragment dialog = new ConfirmationDialogFragment();
    			Bundle args = new Bundle();
   				args.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 10001);
   				dialog.setArguments(args);
   				dialog.show(getActivity().getSupportFragmentManager(), "wirofonDialogFragment");
    		}
    		else {
    			if(isPhoneNumberInvalid()){
	    			ConfirmationDialogFragment dialog = new ConfirmationDialogFragment();
	    			Bundle args = new Bundle();
	    			args.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 10021);
	    			dialog.setArguments(args);
	    			dialog.show(getActivity().getSupportFragmentManager(), "wirofonDialogFragment");
    			}
    		}	
    	}
    	else if(v.getId() == helpButton.getId()){
			// The help button shows the confirmation dialog with key 10044.
			ConfirmationDialogFragment dialog = new ConfirmationDialogFragment();
			Bundle args = new Bundle();
			args.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 10044);
			dialog.setArguments(args);
			dialog.show(getActivity().getSupportFragmentManager(), "wirofonDialogFragment");
    	}
    }

	/**
	 * True only for an empty field; any character, even a space, counts as non-empty.
	 */
	final boolean isPhoneNumberEmpty() {
		if(phoneEditText.getText().toString().equals("")){
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Invalid when the text has 1 to 9 characters, or exactly 10 characters starting with 0.
	 * Examples: "12345" and "0123456789" are invalid, "9123456789" and any 11 or 12 characters
	 * pass, and an empty field is not invalid.
	 */
	final boolean isPhoneNumberInvalid() {
		if(phoneEditText.getText().toString().length() > 0 
				&& phoneEditText.getText().toString().length() < 10) {
			return true;
		}
		else if(phoneEditText.getText().toString().length() == 10
				&& phoneEditText.getText().toString().startsWith("0")){
			return true;
		}
		else {
			return false;
		}
	}

	final void requestPasswordReset() {
        // Uses the static hostActivity as its context; touch cannot cancel it, and with
        // ProgressDialogKeyListener2 on its keys the back key does not close it either.
        progressDialog = new ProgressDialog(hostActivity);
        progressDialog.setMessage(getResources().getString(StringIds.progressMessage));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnKeyListener(new ProgressDialogKeyListener2(this));

        progressDialog.show();
        // Clears the value that ResendPincodeResetPwFragment.resendPincode later sends as the
        // session id.
        AccountManager.pendingPassword = "";
        String urlForResetPassword =  AppConfig.provisioningUrl + "/password/reset";
        Intent stepOneIntent = new Intent(getActivity(), ResetPwIntentService.class);
        Bundle extras = new Bundle();
        extras.putString("urlForActivateAccount", urlForResetPassword);
        // Sends the field text exactly as entered, with no trimming or reformatting.
        extras.putString("GSMNoForIntentService", phoneEditText.getText().toString());
        stepOneIntent.putExtras(extras);
        getActivity().startService(stepOneIntent);
    }
}
