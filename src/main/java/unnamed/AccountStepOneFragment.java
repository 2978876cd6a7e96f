/*
 * Runs the first activation screen for the operator's own subscribers: a phone number field, an
 * agreement check box with clickable terms text, and a submit button. The submit button is enabled
 * only when the box is checked and the number is long enough. Pressing submit checks, in order,
 * for an empty number, an unchecked box and a short number, then shows a progress dialog the user
 * cannot cancel and starts ActivateAccountIntentService with the number. The result comes back as
 * a broadcast to an AccountCreationReceiver, registered in onResume and unregistered in onDestroy.
 * That receiver uses the static activity and progressDialog fields and calls listener. onAttach
 * requires the host activity to implement StepTwoCallback.
 */
package unnamed;

import tj.tcell.client.android.phone.chigap.R;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.support.v4.app.FragmentTransaction;

import tj.tcell.client.android.phone.common.ui.accounts.ActivateAccountIntentService;
import tj.tcell.client.android.phone.common.ui.utils.ConstantPrefixEditText;

public class AccountStepOneFragment extends Fragment implements View.OnClickListener
{
	/**
	 * Static, so all instances share it; set on registration and cleared in onDestroy.
	 */
	private static boolean isReceiverRegistered = false;

	EditText phoneNumberField = null;

	private TextView headerText = null;
	private ImageButton nextButton = null;
	CheckBox agreementCheckBox = null;

	private RelativeLayout containerLayout = null;
	private TextView hintText = null;

	/**
	 * Static host set in onAttach; the receiver and its dialog runnables reach the fragment
	 * manager through it, so it holds the most recently attached activity.
	 */
	static Activity activity = null;

	ScrollView scrollView = null;

	private View submitButton = null;
	private TextView agreementText = null;

	private SubscriberRequestTask activationTask = null;
	private SubscriberQueryTask fetchTask = null;

	/**
	 * Static so the broadcast path can close it; replaced on each startActivation and on the
	 * "Call" choice, and set to null after dismissal.
	 */
	static ProgressDialog progressDialog = null;

	private Handler handler = null;

	StepTwoCallback listener = null;

	/**
	 * The receiver compares actions with equals, so the broadcast must carry exactly this string.
	 */
	public static String accountCreationAction = "com.argela.wirofon.accountCreationActionString";

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle bundle)
	{
		return inflater.inflate(R.layout.fragment_account_one_screen, container, false);
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		initViews(view, savedInstanceState);
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Registered on every resume but only unregistered in onDestroy, so results still arrive
		// while the fragment is paused or stopped.
		registerAccountReceiver();

		restoreAcceptState();
	}

	private void restoreAcceptState()
	{
		// restore the check box state passed in the activity intent
		final Intent intent = getActivity().getIntent();
		// The extra is removed after it is read, so it is applied once per intent and not on every
		// later resume; for example, true checks the box and re-evaluates the submit button.
		if (intent.getExtras() != null && intent.hasExtra("DATA_ACCEPT_STATE"))
		{
			final boolean accept = intent.getBooleanExtra("DATA_ACCEPT_STATE", false);
			intent.removeExtra("DATA_ACCEPT_STATE");
			agreementCheckBox.setChecked(accept);
			updateSubmitButton();
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	private boolean isPhoneEmpty()
	{
		return phoneNumberField.getText().toString().equals("");
	}

	final boolean isAgreementChecked()
	{
		return agreementCheckBox.isChecked();
	}

	private boolean isPhoneInvalid()
	{
		// Valid means 12 or more characters; for example an 11-character entry is invalid and a
		// 12-character one is valid.
		return phoneNumberField.getText().toString().length() < 12 || (phoneNumberField.getText().toString().length() == 10 && phoneNumberField.getText().toString().startsWith("0"));
	}

	private void registerAccountReceiver() {
		try {
			// Drops an earlier registration so the receiver holds a single filter.
			getActivity().unregisterReceiver(accountCreationReceiver);
		} catch (IllegalArgumentException iae) {
			// not registered yet
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction(accountCreationAction);

		// accountCreationReceiver is created in initViews, which runs from onViewCreated before
		// onResume, so it is set here.
		getActivity().registerReceiver(accountCreationReceiver, filter);
		isReceiverRegistered = true;

	}

	private void initViews(View view, Bundle savedInstanceState)
	{
		headerText = (TextView) view.findViewById(R.id.headerTextViewStepOne);
		// The cast requires the layout's phoneEditText to be a ConstantPrefixEditText.
		phoneNumberField = (ConstantPrefixEditText) view.findViewById(R.id.phoneEditText);
		// Accepts digits and '.', uses the phone input type, and caps input at 20 characters.
		phoneNumberField.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
		phoneNumberField.setInputType(InputType.TYPE_CLASS_PHONE);
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(20);
		phoneNumberField.setFilters(FilterArray);

		Spanned htmlSpan = Html.fromHtml(getResources().getString(R.string.phone_field_example_text));
		phoneNumberField.setHint(htmlSpan);
		phoneNumberField.addTextChangedListener(new PhoneTextWatcher(this));

		nextButton = (ImageButton) view.findViewById(R.id.nextButton);
		nextButton.setOnClickListener(this);

		scrollView = (ScrollView)view.findViewById(R.id.scrollViewStepOne);
		scrollView.setScrollbarFadingEnabled(true);

		SpannableString agreementString = new SpannableString(getResources().getString(R.string.agreement_details_text));
		int index1 = agreementString.toString().indexOf("[");
		int index2 = agreementString.toString().indexOf("]") - 1;
		String termsText = agreementString.toString().replace("[", "").toString().replace("]", "");
		SpannableString termsSpannable = new SpannableString(termsText);
		termsSpannable.setSpan(new TermsOfServiceSpan(this), index1, index2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ClickableSpan agreeNDisagreeSpan = new AgreementToggleSpan(this);
		termsSpannable.setSpan(agreeNDisagreeSpan, 0, index1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The trailing toggle span stops one character before the end and is skipped when the
		// terms reach the last or next-to-last character; continuing the example, length 17 gives
		// a span from 13 to 16.
		if (index2 < termsSpannable.length() - 1)
			termsSpannable.setSpan(new AgreementToggleSpan(this), index2, termsSpannable.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		agreementText = (TextView) view.findViewById(R.id.agremeentDetailTextView);
		agreementText.setText(termsSpannable, TextView.BufferType.SPANNABLE);
		// LinkMovementMethod is what routes taps to the ClickableSpans.
		agreementText.setMovementMethod(LinkMovementMethod.getInstance());
		agreementText.setOnClickListener(this);

		agreementCheckBox = (CheckBox) view.findViewById(R.id.agreementCheckBox);
		agreementCheckBox.setText("");
		agreementCheckBox.setChecked(false);
		agreementCheckBox.setOnClickListener(this);

		submitButton = view.findViewById(R.id.submitStepOneButton);
		submitButton.setEnabled(false);
		submitButton.setOnClickListener(this);

		// Created here because it needs this fragment; onResume and onDestroy depend on it being
		// set.
		accountCreationReceiver = new AccountCreationReceiver(this);

		handler = new HideKeyboardHandler(this, Looper.getMainLooper());
		scrollView.scrollTo(0, 0);
	}


	public BroadcastReceiver accountCreationReceiver = null;


	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		AccountStepOneFragment.activity = activity;
		// The host must implement StepTwoCallback because a status 1 result reaches it through
		// listener.
		if (!(activity instanceof StepTwoCallback))
		{
			throw new ClassCastException(activity.toString() + " must implemenet OnButtonPressedListenerStepOne");
		}
		listener = (StepTwoCallback) activity;
	}

	@Override
	public void onClick(View v)
	{
		// Checks run in this order, so an empty number reports 10001 before an unchecked box
		// (10026) or a short number (10043); activation starts only when all three pass.
		if (v.getId() == submitButton.getId())
		{
			if (isPhoneEmpty())
			{
				ConfirmationDialogFragment dialog = new ConfirmationDialogFragment();
				Bundle myArgs = new Bundle();
				myArgs.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 10001);
				dialog.setArguments(myArgs);
				dialog.show(getActivity().getSupportFragmentManager(), "wirofonDialogFragment");
			}
			else if (!isAgreementChecked())
			{
				ConfirmationDialogFragment dialog = new ConfirmationDialogFragment();
				Bundle myArgs = new Bundle();
				myArgs.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 10026);
				dialog.setArguments(myArgs);
				dialog.show(getActivity().getSupportFragmentManager(), "wirofonDialogFragment");
			}
			else if (isPhoneInvalid())
			{
				showDialog(10043);
			}
			else
			{
				startActivation();
			}
		}
		else if (v.getId() == nextButton.getId())
		{
			ConfirmationDialogFragment dialog = new ConfirmationDialogFragment();
			Bundle myArgs = new Bundle();
			myArgs.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 10043);
			dialog.setArguments(myArgs);
			dialog.show(getActivity().getSupportFragmentManager(), "wirofonDialogFragment");
		}
		else if (v.getId() == agreementCheckBox.getId())
		{
			updateSubmitButton();
		}
	}

	final void updateSubmitButton()
	{
		// An empty field fails the length test, so the button stays disabled until there are 12
		// characters and the box is checked.
		final boolean highlighted = isAgreementChecked() && !isPhoneInvalid();

		submitButton.setEnabled(highlighted);
	}

	final void showTermsOfService()
	{
		// open terms fragment on stack and do not finish current fragment
		FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
		TermsOfServiceFragment termsOfServiceFragment = new TermsOfServiceFragment();
		// Replaces this fragment but keeps it on the back stack under accountStepOne, so Back
		// returns to it; commitAllowingStateLoss lets the replacement commit after the state has
		// been saved.
		transaction.replace(R.id.fragmentContainerId, termsOfServiceFragment, "terms_of_services");
		transaction.addToBackStack("accountStepOne");
		transaction.commitAllowingStateLoss();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
	}


	@Override
	public void onDestroy()
	{
		super.onDestroy();
		isReceiverRegistered = false;

		try {
			// Pairs with the registration in onResume; if the receiver is not registered, the
			// exception is only printed.
			getActivity().unregisterReceiver(accountCreationReceiver);
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		}

		if (activationTask != null && activationTask.getStatus() == AsyncTask.Status.RUNNING)
		{
			activationTask.cancel(true);
		}
		if (fetchTask != null && fetchTask.getStatus() == AsyncTask.Status.RUNNING)
		{
			fetchTask.cancel(true);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case 100002:
			{
				if (getActivity().RESULT_OK == resultCode) {
					String choice = data.getStringExtra("tr.com.argela.client.android.phone.common.ui.fragmentOneSelectedChoiceKeyFromConfirmation");
					if (choice.equals("Call"))
					{
						// This spinner is marked cancelable, but ConfirmKeyListener consumes the
						// Back key, so Back does not close it.
						progressDialog = new ProgressDialog(activity);

						progressDialog.setMessage(getResources().getString(R.string.progress_message));
						progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						progressDialog.setCancelable(true);
						progressDialog.setOnKeyListener(new ConfirmKeyListener(this));
						progressDialog.show();

					}
					else if ((choice.equals("Cancel")) && getActivity() != null)
					{
						getActivity().finish();
					}
				}
				else if (getActivity().RESULT_CANCELED == resultCode)
				{
					getActivity();
				}
			} break;
			// An OK result here finishes the host activity.
			case 100003: {
				getActivity();
				if (getActivity().RESULT_OK == resultCode) {
					if (getActivity() != null) {
						getActivity().finish();
					}
				} else if (getActivity().RESULT_CANCELED == resultCode) {
					getActivity();
				}
			} break;
			case 100004: {
				getActivity();
				if (getActivity().RESULT_OK == resultCode) {
					ConfirmationDialogFragment dialog = new ConfirmationDialogFragment();
					Bundle myArgs = new Bundle();
					myArgs.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 10011);
					dialog.setArguments(myArgs);
					// Sends the dialog's result with request code 100003 to the fragment tagged
					// accountStepOne; if that fragment is this one, case 100003 finishes the
					// activity on OK.
					dialog.setTargetFragment(getActivity().getSupportFragmentManager().findFragmentByTag("accountStepOne"), 100003);
					dialog.show(getActivity().getSupportFragmentManager(), "wirofonDialogFragment");
				} else if (getActivity().RESULT_CANCELED == resultCode) {
					getActivity();
				}
			}
		}
	}

	 private void startActivation()
	 {
		 // The spinner cannot be cancelled by touch or Back (see ProgressKeyListener); it closes
		 // through the close button or through the dismissal posted when the result broadcast
		 // arrives.
		 progressDialog = new ProgressDialog(activity);

		 progressDialog.setMessage(getResources().getString(R.string.progress_message));
		 progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		 progressDialog.setCancelable(false);
		 progressDialog.setCanceledOnTouchOutside(false);
		 progressDialog.setButton(getResources().getString(R.string.close), new DismissClickListener(this));
		 progressDialog.setOnKeyListener(new ProgressKeyListener(this));
		 progressDialog.show();

		 // The pending account id is cleared before every new activation request.
		 AccountManager.pendingAccountId = "";
		 String url = AppConfig.provisioningUrl + "/subscription/activate";

		 // prepare request:
		 Intent intent = new Intent(getActivity(), ActivateAccountIntentService.class);
		 Bundle myBundle = new Bundle();
		 myBundle.putString("urlForActivateAccount", url);
		 myBundle.putString("MSISDNNoForIntentService", phoneNumberField.getText().toString());
		 // Sends the number as typed, up to 20 characters, and marks the request as coming from
		 // the operator's own subscriber.
		 myBundle.putBoolean("TcellUserForIntentService", true);

		 intent.putExtras(myBundle);

		 // The service answers asynchronously; the result reaches accountCreationReceiver as an
		 // accountCreationAction broadcast.
		 getActivity().startService(intent);
	 }


	 private void showDialog(int errorCode)
	 {
		 ConfirmationDialogFragment dialog = new ConfirmationDialogFragment();
		 Bundle myArgs = new Bundle();
		 myArgs.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", errorCode);
		 dialog.setArguments(myArgs);

		 // Uses the static activity, which must be a FragmentActivity or the cast throws
		 // ClassCastException.
		 dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "wirofonDialogFragment");
	 }
}
