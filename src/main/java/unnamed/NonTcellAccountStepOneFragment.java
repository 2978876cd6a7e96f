/*
 * Collects the details and passport photos of a subscriber on another operator and starts account
 * activation with them. Each text input shares one watcher, and updateSubmitEnabled turns the
 * submit button on only when every required field, photo and the terms box are in place. Photos
 * come from the camera or the gallery through startActivityForResult; onActivityResult decodes,
 * scales and checks them through static state (hostActivity, progressDialog, frontPhotoPath,
 * backPhotoPath) that the static loadScaledBitmap also reads. On submit, onClick checks each rule
 * in turn, and submitActivation sends the form to ActivateAccountIntentService while the receiver
 * registered in onResume listens for ACCOUNT_CREATION_ACTION.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import tj.tcell.client.android.phone.common.ui.accounts.ActivateAccountIntentService;

import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.ImageWriteException;
import org.apache.sanselan.Sanselan;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.tiff.TiffImageMetadata;
import org.apache.sanselan.formats.tiff.write.TiffOutputSet;

/**
 * Lifecycle order matters here: onAttach stores the host and its LoginResultListener,
 * onViewCreated binds every view and creates the receiver, onResume registers that receiver and
 * applies any accept state, and onDestroy unregisters it. The host activity must implement
 * LoginResultListener, or onAttach throws.
 */
@SuppressLint("NewApi")
public class NonTcellAccountStepOneFragment extends Fragment implements View.OnClickListener{
	
	/**
	 * Static, so it is shared by every instance: set to true on each registration and back to
	 * false in onDestroy.
	 */
	private static boolean receiverRegistered = false;
	/**
	 * Action string that registerAccountReceiver puts in its IntentFilter; only broadcasts
	 * carrying it reach accountCreationReceiver.
	 */
	public static String ACCOUNT_CREATION_ACTION = "com.argela.wirofon.accountCreationActionString";
	
	EditText nameField = null;
	EditText surnameField = null;
	EditText passportNoField = null; 
	EditText birthDateField = null; 
	EditText tcellNoField = null; 
	EditText frontPhotoField = null;
	EditText backPhotoField = null; 
	EditText emailField = null;
	
	private ImageButton passportInfoButton = null;
	
	private ImageButton pickFrontButton = null;
	private ImageButton captureFrontButton = null;
	ImageButton clearFrontButton = null;
	ImageButton removeFrontButton = null;
	
	private ImageButton pickBackButton = null;
	private ImageButton captureBackButton = null;
	ImageButton clearBackButton = null;
	ImageButton removeBackButton = null;
	
	private CheckBox termsCheckBox = null;
	ScrollView scrollView = null;
	private View submitButton = null;
	
	private RelativeLayout passportTypeRow = null;
	private RelativeLayout nationalIdRow = null;
	
	TextView passportTypeView = null; 
	
	/**
	 * Loaded in bindViews from passport_type_codes; position i here is the code for label i of
	 * passport_types, as selectedPassportTypeCode assumes.
	 */
	String [] passportTypeCodes;
	
	/**
	 * Created in bindViews on the main looper, so messages it handles run on the UI thread.
	 */
	Handler uiHandler = null;
	
	/**
	 * Built in bindViews, which runs before onResume registers it; a null receiver at registration
	 * time would make registerReceiver fail.
	 */
	public BroadcastReceiver accountCreationReceiver = null;
	
	/**
	 * Front photo source: the camera output file Uri set just before request 805, or the content
	 * Uri returned by the gallery for request 806.
	 */
	Uri frontPhotoUri = null;
	/**
	 * Non-null means a front photo is ready; hasFrontPhoto looks only at this field, so the submit
	 * checks follow it and not the text of frontPhotoField.
	 */
	byte [] frontPhotoBytes = null;
	TextView termsTextView = null;
	
	Uri backPhotoUri = null;
	/**
	 * Same role as frontPhotoBytes for the back side; it is required only when the first passport
	 * type is selected.
	 */
	byte [] backPhotoBytes = null;
	
	private DatePickerDialog datePickerDialog = null;
	
	MaxDateDatePickerDialog dialogHost = null;
	
	private DatePickerDialog.OnDateSetListener dateSetListener = null;
	
	/**
	 * Created when the fragment is constructed, so until something changes it, it holds that
	 * moment; setTodayAsBirthDate formats whatever date it holds.
	 */
	Calendar calendar = Calendar.getInstance();
	
	//language reapplied before texts are loaded
	private String serviceSession = AppConfig.appLanguage2;
	boolean pendingFlag = false;
	
	//listener implemented by the host activity
	LoginResultListener stepListener = null;
	
	/**
	 * A single watcher instance is attached to every text input and to passportTypeView, so it
	 * sees a change in any of them.
	 */
	TextWatcher textWatcher = new OtherOperatorFieldWatcher(this);
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		view = inflater.inflate(LayoutIds.account_step_one_non_tcell, container, false);
		
		
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		bindViews(view, savedInstanceState);
		
		// Keeps the soft keyboard closed when the form first appears, even though text fields may
		// take focus.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		//register incoming account creation response status receiver
		
		registerAccountReceiver();
		
		// Runs on every resume but acts at most once per extra, because the extra is removed from
		// the intent after it is read.
		applyAcceptedState();

	}
	
	private void applyAcceptedState(){
        // Reads the host activity's intent rather than fragment arguments; an extra stays on that
        // intent until it is removed.
        Intent argsIntent = getActivity().getIntent();
		
		boolean accepted = false;
		
		if(argsIntent.getExtras() != null){
			if(argsIntent.hasExtra("DATA_ACCEPT_STATE")){
				accepted = argsIntent.getBooleanExtra("DATA_ACCEPT_STATE", false);
				// Removing the extra stops a later resume from applying the same state again.
				argsIntent.removeExtra("DATA_ACCEPT_STATE");
				
				submitButton.setEnabled(accepted);
				
				// Runs right after the direct setEnabled call and recomputes the button from the
				// form, so its result is the state that stays.
				updateSubmitEnabled();

			}
		}
	}
	
	@Override
	public void onStart(){
		super.onStart();
	}
	
	@Override
	public void onPause(){
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	
	final void updateSubmitEnabled() {
	    // Fetched on every call; the label at index 0 is the passport type that also needs a back
	    // photo.
	    final String [] passportStrings = getResources().getStringArray(ArrayIds.passport_types);
		
		// Example: name, surname, number, type, date, phone and email filled, front photo loaded,
		// type set to the second label, valid email and terms checked gives true without a back
		// photo; switch the type to the first label and it stays false until backPhotoBytes is
		// set.
		boolean enable = !isNameEmpty() &&
						 !isSurnameEmpty() &&
						 !isPassportNoEmpty() &&
						 !isPassportTypeEmpty() &&
						 !isBirthDateEmpty() &&
						 !isTcellNoEmpty() &&
						 !isEmailEmpty() &&
						 hasFrontPhoto() && 
						 (!passportTypeView.getText().toString().equals(passportStrings[0]) || hasBackPhoto()) &&
						 isEmailValid() &&
						 isTermsChecked();
		
		submitButton.setEnabled(enable);
	}

	private boolean isNameEmpty(){
		return nameField.getText().toString().equals("");
	}
	private boolean isSurnameEmpty(){
		return surnameField.getText().toString().equals("");
	}
	private boolean isPassportNoEmpty(){
		return passportNoField.getText().toString().equals("");
	}
	private boolean isTcellNoEmpty(){
		return tcellNoField.getText().toString().equals("");
	}
	private boolean isEmailEmpty(){
		return emailField.getText().toString().equals("");
	}
	private boolean isBirthDateEmpty(){
		return birthDateField.getText().toString().equals("");
	}
	private boolean isPassportTypeEmpty(){
		return passportTypeView.getText().toString().equals("");
	}
	
	private boolean isTermsChecked(){
		return termsCheckBox.isChecked();
	}
	
	private boolean hasEnoughStorage(){
		@SuppressWarnings("deprecation")
		long usable_space = Environment.getExternalStoragePublicDirectory(
		        Environment.DIRECTORY_PICTURES).getUsableSpace(); 
		
		// The threshold is 3 * 10^6 = 3,000,000 bytes of usable space in the public Pictures
		// folder; for example 2,500,000 bytes free returns false and the capture branch shows a
		// dialog instead.
		if(usable_space > 3 * Math.pow(10, 6)){
			return true;
		}
		else{
			return false;
		}
	}
	
	private boolean isEmailValid(){
		boolean result = true;
		// An empty address is invalid here even though isEmailEmpty is checked separately;
		// otherwise the text must match the platform EMAIL_ADDRESS pattern as a whole.
		if(TextUtils.isEmpty(emailField.getText().toString())){
			result = false;
		}
		else{
			result =  Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString()).matches();
		}
		
		return result;
	}
	
	private boolean hasFrontPhoto(){
		return frontPhotoBytes != null;
	}
	
	private boolean hasBackPhoto(){
		return backPhotoBytes != null;
	}
	
	private void registerAccountReceiver(){
    	try{
    		// Drops an earlier registration so the receiver holds a single filter.
    		this.getActivity().unregisterReceiver(accountCreationReceiver);
    	}
    	catch (IllegalArgumentException iae) {
    		// not registered yet
    	}
    	IntentFilter filter = new IntentFilter(ACCOUNT_CREATION_ACTION);
    	this.getActivity().registerReceiver(accountCreationReceiver, filter);
    	
    	receiverRegistered = true;
	}
	
	private void bindViews(View view, Bundle savedInstanceState){
		nameField = (EditText)view.findViewById(ViewIds.name_field);
		// Every input gets the same textWatcher, so typing into any of them reaches one shared
		// listener.
		nameField.addTextChangedListener(textWatcher);
		
		surnameField = (EditText)view.findViewById(ViewIds.surname_field);
		surnameField.addTextChangedListener(textWatcher);
		
		passportNoField = (EditText)view.findViewById(ViewIds.passport_no_field);
		passportNoField.addTextChangedListener(textWatcher);
		
		birthDateField = (EditText)view.findViewById(ViewIds.birth_date_field);
		birthDateField.addTextChangedListener(textWatcher);
		
		tcellNoField = (EditText)view.findViewById(ViewIds.tcell_no_field);
		tcellNoField.addTextChangedListener(textWatcher);
		InputFilter[] FilterArray = new InputFilter[1];
		// Caps the number field at 20 characters; further typed characters are dropped by the
		// filter.
		FilterArray[0] = new InputFilter.LengthFilter(20);
		tcellNoField.setFilters(FilterArray);
				
		frontPhotoField = (EditText)view.findViewById(ViewIds.front_photo_field);
		frontPhotoField.addTextChangedListener(textWatcher);
		backPhotoField = (EditText)view.findViewById(ViewIds.back_photo_field);
		backPhotoField.addTextChangedListener(textWatcher);

        emailField = (EditText)view.findViewById(ViewIds.email_field);
		emailField.addTextChangedListener(textWatcher);
	
		pickFrontButton = (ImageButton)view.findViewById(ViewIds.pick_front_button);
		captureFrontButton = (ImageButton)view.findViewById(ViewIds.capture_front_button);
		passportInfoButton = (ImageButton)view.findViewById(ViewIds.passport_info_button);
		clearFrontButton = (ImageButton)view.findViewById(ViewIds.clear_front_button);
		removeFrontButton = (ImageButton)view.findViewById(ViewIds.remove_front_button);
		
		pickBackButton = (ImageButton)view.findViewById(ViewIds.pick_back_button);
		captureBackButton = (ImageButton)view.findViewById(ViewIds.capture_back_button);
		clearBackButton = (ImageButton)view.findViewById(ViewIds.clear_back_button);
		removeBackButton = (ImageButton)view.findViewById(ViewIds.remove_back_button);
		
		passportTypeRow = (RelativeLayout)view.findViewById(ViewIds.passport_type_row);
		nationalIdRow = (RelativeLayout)view.findViewById(ViewIds.national_id_row);
		
		passportTypeView = (TextView)view.findViewById(ViewIds.passport_type_view);
		passportTypeView.addTextChangedListener(textWatcher);
		
		pickFrontButton.setOnClickListener(this);
		captureFrontButton.setOnClickListener(this);
		pickBackButton.setOnClickListener(this);
		captureBackButton.setOnClickListener(this);
		passportInfoButton.setOnClickListener(this);
		passportTypeRow.setOnClickListener(this);
		passportTypeView.setOnClickListener(this);
				
		// With no key listener these fields can't be typed into; their text is set only by code
		// after a photo is chosen or cleared.
		frontPhotoField.setKeyListener(null);
		backPhotoField.setKeyListener(null);
		// TYPE_NULL keeps the keyboard away; the date is entered through DatePickerFocusListener
		// when the field gains focus.
		birthDateField.setInputType(InputType.TYPE_NULL);
		// Handles the enter key on the surname field through a helper that gets this fragment.
		surnameField.setOnKeyListener(new OtherOperatorEnterKeyListener(this));
		passportTypeView.setInputType(InputType.TYPE_NULL);
		passportTypeView.setOnFocusChangeListener(new OtherOperatorPassportTypeFocusListener(this));
		// Loaded after the listeners are set; it must be filled before selectedPassportTypeCode or
		// any listener needs the codes.
		passportTypeCodes = getResources().getStringArray(ArrayIds.passport_type_codes);
		birthDateField.setOnFocusChangeListener(new DatePickerFocusListener(this));
		
		scrollView = (ScrollView)view.findViewById(ViewIds.scroll_view);
				
        // The terms string must hold one [ before one ]; without both, the indexes below are -1 or
        // reversed and setSpan throws.
        SpannableString createString = new SpannableString(getResources().getString(StringIds.terms_text));                
		//first link part
        int startFirstPos = createString.toString().indexOf("[");
        
		//second link part
        int startSecondPos = createString.toString().indexOf("]");
        startSecondPos -= 1;
        
        // Both brackets are removed from the shown text, so the indexes above already allow for
        // the one character lost before the link end.
        createString = new SpannableString(createString.toString().replace("[", "").toString().replace("]", ""));
        
        //APPLY LINK SPAN FOR CONDITIONAL SECTION
        UnderlinedLinkSpan linkSpan = new UnderlinedLinkSpan(this);
        createString.setSpan(linkSpan, startFirstPos, startSecondPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		        
        //FOR FIRST SPAN        
        PlainLinkSpan firstCatSpan = new PlainLinkSpan(this);
        // Plain span covers everything before the link, 0 up to startFirstPos (0..9 in the
        // example).
        createString.setSpan(firstCatSpan, 0, startFirstPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        //same span object is moved onto the second part
        if(startSecondPos < createString.length() - 1){
        	// Set only when text follows the link; the end is length - 1, so the plain span stops
        	// one character short of the end.
        	createString.setSpan(firstCatSpan, startSecondPos, createString.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
		
		termsTextView = (TextView)view.findViewById(ViewIds.terms_text_view);
		termsTextView.setText(createString, TextView.BufferType.SPANNABLE);
		termsTextView.setMovementMethod(LinkMovementMethod.getInstance());
		// Besides the link spans, a click on the view itself is also routed to onClick.
		termsTextView.setOnClickListener(this);
		
		termsCheckBox = (CheckBox)view.findViewById(ViewIds.terms_check_box);
		// The checkbox shows no label; its wording is in termsTextView beside it.
		termsCheckBox.setText("");
		termsCheckBox.setChecked(false);
		
		termsCheckBox.setOnClickListener(this);
		
		submitButton = view.findViewById(ViewIds.submit_button);
		// Starts disabled; only updateSubmitEnabled, or applyAcceptedState through it, can turn it
		// on.
		submitButton.setEnabled(false);
		submitButton.setOnClickListener(this);
		
	    accountCreationReceiver = new AccountCreationReceiver(this);
	    
	    uiHandler = new ScrollResetHandler(this, Looper.getMainLooper());
	    
	    // Arguments are present when the form is reopened with values saved under the
	    // *FromUnsuccessFinalize keys; without arguments the fields stay empty.
	    if(getArguments() != null){
	    	try {
	    		// The saved language is applied before the fields are filled; errors are only
	    		// printed so a locale failure does not stop the restore.
	    		serviceSession = AppConfig.appLanguage2;
	    		if(!serviceSession.isEmpty()){
	    			Utils.applyLocale(serviceSession);
	    		}
	    	} catch (Exception ex) {
	    		ex.printStackTrace();
	    	}
	    	
	    	
	    	try {
	    		serviceSession = AppConfig.appLanguage2;
	    		if(!serviceSession.isEmpty()){
	    			Utils.applyLocale(serviceSession);
	    		}
	    		
	    		// On API level 13 and later the two-argument getString returns "" for a missing
	    		// key; the else branch uses the one-argument form, which yields null for a missing
	    		// key.
	    		if(Build.VERSION.SDK_INT > 12){
	                nameField.setText(getArguments().getString("nameFromUnsuccessFinalize", ""));
	                surnameField.setText(getArguments().getString("surnameFromUnsuccessFinalize", ""));
	                tcellNoField.setText(getArguments().getString("tcellNoFromUnsuccessFinalize", ""));
	                passportNoField.setText(getArguments().getString("passportNoFromUnsuccessFinalize", ""));
	                birthDateField.setText(getArguments().getString("birthDateFromUnsuccessFinalize", ""));
	                emailField.setText(getArguments().getString("emailFromUnsuccessFinalize", ""));
	    		}
	    		else{
	                nameField.setText(getArguments().getString("nameFromUnsuccessFinalize"));
	                surnameField.setText(getArguments().getString("surnameFromUnsuccessFinalize"));
	                tcellNoField.setText(getArguments().getString("tcellNoFromUnsuccessFinalize"));
	                passportNoField.setText(getArguments().getString("passportNoFromUnsuccessFinalize"));
	                birthDateField.setText(getArguments().getString("birthDateFromUnsuccessFinalize"));
	                emailField.setText(getArguments().getString("emailFromUnsuccessFinalize"));
	    		}
	    	} catch (Exception ex) {
	    		ex.printStackTrace();
	    	}
	    }
	    
	    
	    
	    // Scrolls back to the top after the restored text may have moved the view.
	    scrollView.scrollTo(0, 0);
	    
	}
	
	/**
	 * Static copy of the host, set in onAttach, so the static loadScaledBitmap and the progress
	 * dialogs can reach an Activity without an instance.
	 */
	static Activity hostActivity = null;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		NonTcellAccountStepOneFragment.hostActivity = activity;
		//keep a reference for listener
		if (activity instanceof LoginResultListener) {
			stepListener = (LoginResultListener)activity;
		} else {
			// Fails fast if the host can't receive step results.
			throw new ClassCastException(activity.toString() + " must implemenet OnButtonPressedListenerStepOneNonTcell");
	    }
	}
	
	@Override
	public void onClick(View view) {
		// Dispatches on the id of the clicked view; each button and row is compared in turn and
		// only the first match runs.
		if(view.getId() == submitButton.getId()){
			// Read once here for the back-photo rule below, which compares against the label at
			// index 0.
			final String [] passportStrings = getResources().getStringArray(ArrayIds.passport_types);
			
			// These checks run in the same order as the conditions of updateSubmitEnabled; the
			// first one that fails shows its own dialog code and nothing is sent.
			if(isNameEmpty()){
				WirofonDialogFragment dialogFragment = new WirofonDialogFragment();
				Bundle args = new Bundle(); 
				args.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 10035);
				dialogFragment.setArguments(args);
				dialogFragment.show(getActivity().getSupportFragmentManager() , "wirofonDialogFragment");
			}
			else if (isSurnameEmpty()) {
				WirofonDialogFragment dialogFragment = new WirofonDialogFragment();
				Bundle args = new Bundle(); 
				args.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 10036);
				dialogFragment.setArguments(args);
				dialogFragment.show(getActivity().getSupportFragmentManager() , "wirofonDialogFragment");				
			}
			else if (isPassportNoEmpty()) {
				WirofonDialogFragment dialogFragment = new WirofonDialogFragment();
				Bundle args = new Bundle(); 
				args.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 10037);
				dialogFragment.setArguments(args);
				dialogFragment.show(getActivity().getSupportFragmentManager() , "wirofonDialogFragment");				
			}
			else if (isPassportTypeEmpty()) {
				WirofonDialogFragment dialogFragment = new WirofonDialogFragment();
				Bundle args = new Bundle(); 
				args.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 10042);
				dialogFragment.setArguments(args);
				dialogFragment.show(getActivity().getSupportFragmentManager() , "wirofonDialogFragment");				
			}
			else if (isBirthDateEmpty()) {
				WirofonDialogFragment dialogFragment = new WirofonDialogFragment();
				Bundle args = new Bundle(); 
				args.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 10038);
				dialogFragment.setArguments(args);
				dialogFragment.show(getActivity().getSupportFragmentManager() , "wirofonDialogFragment");
			}
			else if(isTcellNoEmpty()){
				WirofonDialogFragment dialogFragment = new WirofonDialogFragment();
				Bundle args = new Bundle(); 
				args.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 10039);
				dialogFragment.setArguments(args);
				dialogFragment.show(getActivity().getSupportFragmentManager() , "wirofonDialogFragment");
			}
			else if(isEmailEmpty()){
				WirofonDialogFragment dialogFragment = new WirofonDialogFragment();
				Bundle args = new Bundle(); 
				args.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 10040);
				dialogFragment.setArguments(args);
				dialogFragment.show(getActivity().getSupportFragmentManager() , "wirofonDialogFragment");
			}
			else if(!hasFrontPhoto()){
				WirofonDialogFragment dialogFragment = new WirofonDialogFragment();
				Bundle args = new Bundle(); 
				args.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 10033);
				dialogFragment.setArguments(args);
				dialogFragment.show(getActivity().getSupportFragmentManager() , "wirofonDialogFragment");		
			}
			else if(passportTypeView.getText().toString().equals(passportStrings[0]) && !hasBackPhoto()){
				WirofonDialogFragment dialogFragment = new WirofonDialogFragment();
				Bundle args = new Bundle(); 
				args.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 10041);
				dialogFragment.setArguments(args);
				dialogFragment.show(getActivity().getSupportFragmentManager() , "wirofonDialogFragment");		
			}
			else if(!isEmailValid()){
				WirofonDialogFragment dialogFragment = new WirofonDialogFragment();
				Bundle args = new Bundle(); 
				args.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 10023);
				dialogFragment.setArguments(args);
				dialogFragment.show(getActivity().getSupportFragmentManager() , "wirofonDialogFragment");		
			}	
			else if(!isTermsChecked()){
				WirofonDialogFragment dialogFragment = new WirofonDialogFragment();
				Bundle args = new Bundle(); 
				args.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 10026);
				dialogFragment.setArguments(args);
				dialogFragment.show(getActivity().getSupportFragmentManager() , "wirofonDialogFragment");		
			}
			else{
				// Reached only when every check above has passed.
				submitActivation();
			}
		}
		else if(view.getId() == captureFrontButton.getId()){
			// Needs more than 3,000,000 free bytes before the camera runs; otherwise the same
			// dialog code is shown as for the back capture.
			if(hasEnoughStorage()){				
				//always start using same language
				serviceSession = AppConfig.appLanguage2;
				
        		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        		
        		// ensure that there's a camera activity to handle the intent
        		if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {        		    
        		    // create the File where the photo should go
        		    File photoFile = null;
        		    try {
        		        // true stores the new file path in frontPhotoPath; if creation throws,
        		        // photoFile stays null and the camera is not started.
        		        photoFile = createImageFile(true);
        		    } catch (IOException ex) {
        		    	ex.printStackTrace();
        		    }
        		    //continue only if the File was successfully created
        		    if (photoFile != null) {
        		    	frontPhotoUri = Uri.fromFile(photoFile);
        		    	// EXTRA_OUTPUT makes the camera write the full image to this file; case
        		    	// 805 then reads it through frontPhotoUri and frontPhotoPath.
        		    	takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, frontPhotoUri);
        		        startActivityForResult(takePictureIntent, 805);
        		    }
        		}
			}
			else{
				WirofonDialogFragment dialogFragment = new WirofonDialogFragment();
				Bundle args = new Bundle(); 
				args.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 10029);
				dialogFragment.setArguments(args);
				dialogFragment.show(getActivity().getSupportFragmentManager() , "wirofonDialogFragment");
			}
		}
		else if(view.getId() == pickFrontButton.getId()){
			Intent pickPictureIntent = new Intent(Intent.ACTION_PICK);
			pickPictureIntent.setType("image/*");
			Intent chooserIntent = Intent.createChooser(pickPictureIntent, getActivity().getResources().getString(StringIds.choose_photo));
	        // Request code 806 routes the gallery result to the front-photo branch of
	        // onActivityResult.
	        startActivityForResult(chooserIntent, 806);
		}
		else if(view.getId() == captureBackButton.getId()){
			if(hasEnoughStorage()){
				//always start using same language
				serviceSession = AppConfig.appLanguage2;
				
        		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        		// ensure that there's a camera activity to handle the intent
        		if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
        		    // create the File where the photo should go
        		    File photoFile = null;
        		    try {
        		        // false stores the path in backPhotoPath for the back-side result, request
        		        // 807.
        		        photoFile = createImageFile(false);
        		    } catch (IOException ex) {
        		    	ex.printStackTrace();
        		    }
        		    // continue only if the File was successfully created
        		    if (photoFile != null) {
        		    	backPhotoUri = Uri.fromFile(photoFile);
        		    	takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, backPhotoUri);
        		        startActivityForResult(takePictureIntent, 807);
        		    }
        		}
			}
			else{
				WirofonDialogFragment dialogFragment = new WirofonDialogFragment();
				Bundle args = new Bundle(); 
				args.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 10029);
				dialogFragment.setArguments(args);
				dialogFragment.show(getActivity().getSupportFragmentManager() , "wirofonDialogFragment");
			}	
		}
		else if(view.getId() == pickBackButton.getId()){
			Intent pickPictureIntent = new Intent(Intent.ACTION_PICK);
			pickPictureIntent.setType("image/*");
			Intent chooserIntent = Intent.createChooser(pickPictureIntent, getActivity().getResources().getString(StringIds.choose_photo));
	        // Request code 808 routes the gallery result to the back-photo branch.
	        startActivityForResult(chooserIntent, 808);
		}
		else if(view.getId() == passportInfoButton.getId()){
			WirofonDialogFragment dialogFragment = new WirofonDialogFragment();
			Bundle args = new Bundle(); 
			args.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 10034);
			dialogFragment.setArguments(args);
			dialogFragment.show(getActivity().getSupportFragmentManager() , "wirofonDialogFragment");
		}		
		else if(view.getId() == passportTypeRow.getId() || view.getId() == passportTypeView.getId()){
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
				      Context.INPUT_METHOD_SERVICE);
			// Hides the keyboard before the type list opens over the form.
			imm.hideSoftInputFromWindow(passportTypeRow.getWindowToken(), 0);
			
			PassportTypeDialogFragment passportTypeFragment = new PassportTypeDialogFragment();
			Bundle args = new Bundle();
			// Passes the current label so the dialog knows what is already selected.
			args.putString("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentPassportTypeKey", passportTypeView.getText().toString());
			passportTypeFragment.setArguments(args);
			// The target is looked up by the tag accountStepOneNonTcell, so this fragment must be
			// added under that tag for the choice to return to case 100006.
			passportTypeFragment.setTargetFragment(getActivity().getSupportFragmentManager().findFragmentByTag("accountStepOneNonTcell"), 100006);
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			ft.add(passportTypeFragment, "passportTypeDialogFragment");
			// The dialog is added with no container, so it is shown only as a dialog over the
			// form.
			ft.commit();
		}
		else if(view.getId() == passportTypeView.getId()){
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
				      Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(passportTypeView.getWindowToken(), 0);
			
			PassportTypeDialogFragment passportTypeFragment = new PassportTypeDialogFragment();
			Bundle args = new Bundle();
			args.putString("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentPassportTypeKey", passportTypeView.getText().toString());
			passportTypeFragment.setArguments(args);
			passportTypeFragment.setTargetFragment(getActivity().getSupportFragmentManager().findFragmentByTag("accountStepOneNonTcell"), 100006);
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			ft.add(passportTypeFragment, "passportTypeDialogFragment");
			ft.commit();
		}
		else if(view.getId() == termsCheckBox.getId()){
			// The box has just changed, so the button state is recomputed before anything else.
			updateSubmitEnabled();
			
			// Also fires the click handling of termsTextView, so checking the box runs the same
			// click path as tapping the terms text.
			termsTextView.performClick();
		}
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		// Cleared first so the shared static flag is false even if unregistering fails.
		receiverRegistered = false;
		//unregister incoming account creation response status receiver
		try{
			// If the receiver was never registered, the platform throws IllegalArgumentException,
			// which is caught and printed.
			getActivity().unregisterReceiver(accountCreationReceiver);
		}
		catch (IllegalArgumentException iae) {
			iae.printStackTrace();
		}
	}
	
	final void setTodayAsBirthDate(){
		// Example: a calendar holding 5 March of a given year is written as "05/03/yyyy";
		// Locale.US keeps the digits Western whatever the device language.
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
		birthDateField.setText(dateFormat.format(calendar.getTime()));

		//move focus to mobile field
		tcellNoField.requestFocus();
	}
	
	/**
	 * Static paths shared with loadScaledBitmap, which decodes from them; a new capture or pick
	 * overwrites the previous value.
	 */
	static String frontPhotoPath = null;
	static String backPhotoPath = null;
	
	private File createImageFile(boolean isFrontPhoto) throws IOException{
	    // create an image file name
	    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	    String imageFileName = "JPEG_" + timeStamp + "__Passport";
	    // createTempFile inserts a generated part between the prefix and ".jpg", so two captures
	    // in the same second still get distinct files.
	    File image = File.createTempFile(
	        imageFileName,  /* prefix */
	        ".jpg",         /* suffix */
	        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)      /* directory */
	    );
	    
	    // Records the path for the side being captured so the matching result branch can decode
	    // it.
	    if(isFrontPhoto){
		    // save a file path: for use with camera intent
	    	frontPhotoPath = image.getAbsolutePath();
	    }
	    else{
	    	backPhotoPath = image.getAbsolutePath();
	    }
	    
	    return image;
	}
	
	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
		// Camera result for the front side; the image is read from frontPhotoUri set before
		// capture, not from data.
		case 805:
			try {
				// Reapplies the saved language before any strings are loaded for the dialog and
				// toasts below.
				if(!serviceSession.isEmpty()){
					Utils.applyLocale(serviceSession);
				}
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			if (resultCode == Activity.RESULT_OK) {
				Uri selectedImage = frontPhotoUri;
				try{
	    			// Not cancelable and not closed by an outside touch, so the user waits until
	    			// the thumbnail task finishes with it.
	    			progressDialog = new ProgressDialog(hostActivity);
	    			progressDialog.setMessage(getResources().getString(StringIds.loading_photo));
	    			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    			progressDialog.setCancelable(false);
	    			progressDialog.setCanceledOnTouchOutside(false);
	    			progressDialog.show();
	    			//scale photo in background thread, than show, otherwise UI blocks
	    			PhotoThumbnailTask loadTask = new PhotoThumbnailTask(this, true);
	    			loadTask.execute(selectedImage.toString());
	    		}
	    		catch(Exception ex){
	    			// If starting the task fails, the clear and remove buttons are hidden and the
	    			// hint is restored, leaving the front slot looking empty.
	    			clearFrontButton.setVisibility(View.GONE);
	    			removeFrontButton.setVisibility(View.GONE);
	    			frontPhotoField.setHint(getResources().getString(StringIds.front_photo_hint));
	    			Toast.makeText(getActivity(), getActivity().getResources().getString(StringIds.photo_load_failed), Toast.LENGTH_SHORT).show();
	    		}
	    	}
			break;
		
		// Gallery result for the front side; the content Uri must be turned into a file path
		// before decoding.
		case 806:
			try {
				if(!serviceSession.isEmpty()){
					Utils.applyLocale(serviceSession);
				}
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			if (resultCode == Activity.RESULT_OK) {
				//do not append, so reset field
				frontPhotoField.setText("");
				Uri selectedImage = data.getData();
				frontPhotoUri = selectedImage;
				
				String[] filePathColumn = {MediaStore.Images.Media.DATA};

				// Asks the content provider for the DATA column, the file path; a null cursor
				// makes the branch return without loading anything.
				Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
				if(cursor != null){
					// Reads the first row only; one picked image gives one row.
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					String picturePath = cursor.getString(columnIndex);
					
					cursor.close();
					
					// Stored before the null check, so a failed lookup leaves frontPhotoPath null.
					frontPhotoPath = picturePath;
					
					if(picturePath == null){
						Toast.makeText(getActivity(), "Error occured! Try loading again.", Toast.LENGTH_SHORT).show();
						return;
					}
					
		    		// The check is case-sensitive: "photo.jpg" passes but "photo.JPG" fails and
		    		// shows the dialog below.
		    		if(picturePath.endsWith(".jpg") || picturePath.endsWith(".jpeg") || picturePath.endsWith(".png")){
		    			try{
		    				progressDialog = new ProgressDialog(hostActivity);
		    				progressDialog.setMessage(getResources().getString(StringIds.loading_photo));
		    				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		    				progressDialog.setCancelable(false);
		    				progressDialog.setCanceledOnTouchOutside(false);
		    				progressDialog.show();
			    			//scale photo in background thread, than show, otherwise UI blocks
			    			PhotoThumbnailTask loadTask = new PhotoThumbnailTask(this, false);
			    			loadTask.execute(picturePath);  			    			
			    		}
			    		catch(Exception ex){
			    			clearFrontButton.setVisibility(View.GONE);
			    			removeFrontButton.setVisibility(View.GONE);
			    			frontPhotoField.setText("");
			    			
	    					// The dialog is dismissed only if it was created and is still up.
	    					if(progressDialog != null){
    	    					if(progressDialog.isShowing()){
    	    						progressDialog.dismiss();
    	    					}
    	    				}
			    			
			    			Toast.makeText(getActivity(), getActivity().getResources().getString(StringIds.photo_load_failed), Toast.LENGTH_SHORT).show();
			    		}
		    		}
		    		else{
		    			//alert user
		    			WirofonDialogFragment dialogFragment = new WirofonDialogFragment();
		    			Bundle args = new Bundle(); 
		    			args.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 10028);
		    			dialogFragment.setArguments(args);
		    			// Target request 100005 clears frontPhotoField when the user confirms this
		    			// dialog.
		    			dialogFragment.setTargetFragment( getActivity().getSupportFragmentManager().findFragmentByTag("accountStepOneNonTcell"), 100005);
		    			dialogFragment.show(getActivity().getSupportFragmentManager() , "wirofonDialogFragment");
		    		}
				}
				else{
					return;
				}
			}
			break;

		// Camera result for the back side, read from backPhotoUri just as 805 reads the front.
		case 807:
			try {
				if(!serviceSession.isEmpty()){
					Utils.applyLocale(serviceSession);
				}
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			if (resultCode == Activity.RESULT_OK) {
				Uri selectedImage = backPhotoUri;
				try{
	    			progressDialog = new ProgressDialog(hostActivity);
	    			progressDialog.setMessage(getResources().getString(StringIds.loading_photo));
	    			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    			progressDialog.setCancelable(false);
	    			progressDialog.setCanceledOnTouchOutside(false);
	    			progressDialog.show();
	    			//scale photo in background thread, than show, otherwise UI blocks
	    			AvatarThumbnailTask loadTask = new AvatarThumbnailTask(this, true);
	    			loadTask.execute(selectedImage.toString());
	    		}
	    		catch(Exception ex){
	    			clearBackButton.setVisibility(View.GONE);
	    			removeBackButton.setVisibility(View.GONE);
	    			backPhotoField.setHint(getResources().getString(StringIds.back_photo_hint));
	    			Toast.makeText(getActivity(), getActivity().getResources().getString(StringIds.photo_load_failed), Toast.LENGTH_SHORT).show();
	    		}
	    	}
			break;

		// Gallery result for the back side; same path lookup and extension check as 806, using
		// backPhotoPath.
		case 808:
			try {
				if(!serviceSession.isEmpty()){
					Utils.applyLocale(serviceSession);
				}
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			if (resultCode == Activity.RESULT_OK) {
				//do not append, so reset field
				backPhotoField.setText("");
				Uri selectedImage = data.getData();
				backPhotoUri = selectedImage;
				
				String[] filePathColumn = {MediaStore.Images.Media.DATA};

				Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
				if(cursor != null){
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					String picturePath = cursor.getString(columnIndex);
					cursor.close();
					
					backPhotoPath = picturePath;

					if(picturePath == null){
						Toast.makeText(getActivity(), "Error occured! Try loading again.", Toast.LENGTH_SHORT).show();
						return;
					}

		    		if(picturePath.endsWith(".jpg") || picturePath.endsWith(".jpeg") || picturePath.endsWith(".png")){
		    			try{
		    				progressDialog = new ProgressDialog(hostActivity);
		    				progressDialog.setMessage(getResources().getString(StringIds.loading_photo));
		    				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		    				progressDialog.setCancelable(false);
		    				progressDialog.setCanceledOnTouchOutside(false);
		    				progressDialog.show();
			    			//scale photo in background thread, than show, otherwise UI blocks
			    			AvatarThumbnailTask loadTask = new AvatarThumbnailTask(this, false);
			    			loadTask.execute(picturePath);  			    			
			    		}
			    		catch(Exception ex){
			    			clearBackButton.setVisibility(View.GONE);
			    			removeBackButton.setVisibility(View.GONE);
			    			backPhotoField.setText("");
			    			
	    					if(progressDialog != null){
    	    					if(progressDialog.isShowing()){
    	    						progressDialog.dismiss();
    	    					}
    	    				}
			    			
			    			Toast.makeText(getActivity(), getActivity().getResources().getString(StringIds.photo_load_failed), Toast.LENGTH_SHORT).show();
			    		}
		    		}
		    		else{
		    			//alert user
		    			WirofonDialogFragment dialogFragment = new WirofonDialogFragment();
		    			Bundle args = new Bundle(); 
		    			args.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 10028);
		    			dialogFragment.setArguments(args);
		    			// Target request 100007 clears backPhotoField when the user confirms.
		    			dialogFragment.setTargetFragment( getActivity().getSupportFragmentManager().findFragmentByTag("accountStepOneNonTcell"), 100007);
		    			dialogFragment.show(getActivity().getSupportFragmentManager() , "wirofonDialogFragment");
		    		}
				}
				else{
					return;
				}
			}
			break;
			
		// Reply from a choice dialog: "Call" shows a waiting dialog and "Cancel" closes the
		// activity.
		case 100002:
			
			if(resultCode == Activity.RESULT_OK){
				String selectedChoice = data.getStringExtra("tr.com.argela.client.android.phone.common.ui.fragmentOneSelectedChoiceKeyFromConfirmation");
					
				// The break here leaves the switch so the Cancel check below is not reached.
				if(selectedChoice.equals("Call")){
					progressDialog = new ProgressDialog(hostActivity);
					progressDialog.setMessage(getResources().getString(StringIds.please_wait));
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setCancelable(true);				
					// Cancelable is true, but BackKeyBlocker receives its key events.
					progressDialog.setOnKeyListener(new BackKeyBlocker(this));
					progressDialog.show();
					break;
				}
				if(selectedChoice.equals("Cancel")){
					if(getActivity() != null){
						//close activity
						getActivity().finish();
					}
				}
			}
			break;	
			
		// Confirmation on a dialog ends the activity; it is the target of the dialog that case
		// 100004 shows.
		case 100003:
			
			if(resultCode == Activity.RESULT_OK){
				if(getActivity() != null){
					//close activity
					getActivity().finish();
				}
			}
			
			
			break;
			
		// Chains dialogs: OK here opens another dialog whose answer returns as 100003 and finishes
		// the activity.
		case 100004:
			
			if(resultCode == Activity.RESULT_OK){
				WirofonDialogFragment dialogFragment = new WirofonDialogFragment();
				Bundle args = new Bundle(); 
				args.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 10011);
				dialogFragment.setArguments(args);
				dialogFragment.setTargetFragment( getActivity().getSupportFragmentManager().findFragmentByTag("accountStepOneNonTcell"), 100003);
				dialogFragment.show(getActivity().getSupportFragmentManager() , "wirofonDialogFragment");
			}
			
			break;
			
		// OK from the non-image warning for the back side empties its field.
		case 100007:
			
			if(resultCode == Activity.RESULT_OK){
				backPhotoField.setText("");
			}
			
			break;
			
		// OK from the non-image warning for the front side empties its field.
		case 100005:
			
			if(resultCode == Activity.RESULT_OK){
				frontPhotoField.setText("");
			}
			
			break;	
			
		// Passport type chosen in PassportTypeDialogFragment.
		case 100006:
			
			try{
				if(resultCode == Activity.RESULT_OK){
					if(data != null){
						// A missing extra defaults to 0, the first type.
						int selectionIndex = data.getIntExtra("selectedType", 0);
						
						String [] passportStrings = getResources().getStringArray(ArrayIds.passport_types);
						
						passportTypeView.setText(passportStrings[selectionIndex]);
						
						// Only the first type shows nationalIdRow; any other index hides it.
						if(selectionIndex == 0){
							nationalIdRow.setVisibility(View.VISIBLE);
						}
						else{
							nationalIdRow.setVisibility(View.GONE);
						}
						
						//focus passport number field
						this.passportNoField.requestFocus();
					}
				}
			}
			catch(ArrayIndexOutOfBoundsException aioobe){
				// An index outside passport_types lands here, leaving the label and row unchanged.
				aioobe.printStackTrace();
			}
			
			break;	
			
		default:
			break;
		}
	}
	
	/**
	 * Maps the shown label back to its code by position in two parallel resource arrays.
	 */
	final String selectedPassportTypeCode(){
		
		try {
			// The language is applied first so the label array is read in the same language as the
			// shown label.
			if(!serviceSession.isEmpty()){
				Utils.applyLocale(serviceSession);
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		final String [] passportStrings = getResources().getStringArray(ArrayIds.passport_types);
		final List<String> passportArray = Arrays.asList(passportStrings);

		final String [] passportCodes = getResources().getStringArray(ArrayIds.passport_type_codes);
		final List<String> passportCodeArray = Arrays.asList(passportCodes);
		
		// Example: labels [A, B] and codes [x, y]; label B gives index 1 and code y, while an
		// empty or unknown label gives -1 and falls back to code x.
		int index = passportArray.indexOf(passportTypeView.getText().toString());
		int selectedIndex = 0;
		if(index >= 0){
			selectedIndex = index;
		}
		String code = passportCodeArray.get(selectedIndex);
		
		return code;
	}
	
	/**
	 * Sends the form; the outcome is expected on the receiver for ACCOUNT_CREATION_ACTION.
	 */
	private void submitActivation(){
		progressDialog = new ProgressDialog(hostActivity);
		progressDialog.setMessage(getResources().getString(StringIds.please_wait));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Back press and outside touches can't close it; key events go to
		// OtherOperatorDialogKeyListener.
		progressDialog.setCancelable(false);				
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnKeyListener(new OtherOperatorDialogKeyListener(this));
		progressDialog.show();
		
		// Cleared before a new request so an id from an earlier attempt is not reused.
		AccountManager.pendingAccountId = "";
		final String finalizeUrl = AppConfig.provisioningUrl + "/subscription/activate/nontcell";
		
	    Intent accountCreationIntent = new Intent(getActivity(), ActivateAccountIntentService.class);
	    Bundle extras = new Bundle();
	    extras.putString("urlForActivateAccount", finalizeUrl);
	    // Only the number is trimmed; the other fields are sent as typed.
	    extras.putString("MSISDNNoForIntentService", tcellNoField.getText().toString().trim());
	    extras.putString("NonTcellName", nameField.getText().toString());
	    extras.putString("NonTcellSurname", surnameField.getText().toString());
	    extras.putString("NonTcellPassportNo", passportNoField.getText().toString());
	    // The code, not the shown label, is sent, through selectedPassportTypeCode.
	    extras.putString("NonTcellPassportType", selectedPassportTypeCode());
	    extras.putString("NonTcellEmail", emailField.getText().toString());
	    extras.putString("NonTcellDate", birthDateField.getText().toString());
	    
	    // Marks the request as one for another operator's subscriber.
	    extras.putBoolean("TcellUserForIntentService", false);
	    
	    accountCreationIntent.putExtras(extras);
		getActivity().startService(accountCreationIntent);
	}
	    	
	
	//decodes the chosen photo, scales its long side to 1600 px and rejects photos that are too small or too large
	static Bitmap loadScaledBitmap(String photoUriAsStr, int reqWidth, int reqHeight, boolean fromCamera, boolean isFront){
		
		// Decodes from the static frontPhotoPath or backPhotoPath chosen by isFront, and calls
		// them null when loading fails.
		Uri photoUri = Uri.parse(photoUriAsStr);
		Bitmap originalBitmap = null;
		Bitmap scaledBitmap = null;
		
		try{
			try {				
				if (isFront) {
					if (fromCamera) {
						originalBitmap = BitmapFactory.decodeFile(frontPhotoPath);
					} else {
						if (frontPhotoPath.contains("http://") || frontPhotoPath.contains("https://")) {
							String encodedPath = frontPhotoPath;
							originalBitmap = BitmapFactory.decodeStream(new URL(encodedPath).openConnection().getInputStream());
						} else {
							originalBitmap = BitmapFactory.decodeFile(frontPhotoPath);
						}
					}
				} else {
					if (fromCamera) {
						originalBitmap = BitmapFactory.decodeFile(backPhotoPath);
					} else {
						if (backPhotoPath.contains("http://") || backPhotoPath.contains("https://")) {
							String encodedPath = backPhotoPath;
							originalBitmap = BitmapFactory.decodeStream(new URL(encodedPath).openConnection().getInputStream());
						} else {
							originalBitmap = BitmapFactory.decodeFile(backPhotoPath);
						}
					}
					
				}
			} catch(FileNotFoundException fnfex){
				fnfex.printStackTrace();
				originalBitmap = null;
			} catch(OutOfMemoryError oome){
				oome.printStackTrace();
				originalBitmap = null;
			}
			
			// Decoding failure, a missing file or running out of memory all end here with null.
			if(originalBitmap == null){
    			return null;
			}
	
			int origHeight = originalBitmap.getHeight();
			int origWidth = originalBitmap.getWidth();
			
			// A zero width returns null before it can be used as a divisor.
			if(origWidth == 0){
				return null;
			}
			
			// The ratio is long side over short side: a 3000 x 4000 portrait gives 4000/3000 =
			// 1.33; a 4000 x 3000 landscape gives 0.75, inverted below to 1.33.
			double aspectRatio = origHeight / (double) origWidth;
			
			int longSide;
			
			//portrait
			if(aspectRatio > 1){
				longSide = origHeight;
			}
			else{
				aspectRatio = 1 / aspectRatio;
				longSide = origWidth;
			}

            // A long side under 1600 px is refused: a 1200 x 900 photo shows a dialog and returns
            // null.
            if(longSide < 1600){
            	try{
                	WirofonDialogFragment dialogFragment = new WirofonDialogFragment();
                	Bundle args = new Bundle(); 
                	args.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 10031);
                	dialogFragment.setArguments(args);
                	dialogFragment.show( ((FragmentActivity)hostActivity).getSupportFragmentManager() , "wirofonDialogFragment");
                	
                	return null;
            	}
            	catch(IllegalStateException ise){
            		// Showing a dialog after the host saved its state throws
            		// IllegalStateException, so a toast carries the same message.
            		Toast.makeText(hostActivity, hostActivity.getResources().getString(StringIds.photo_too_small), Toast.LENGTH_SHORT).show();
            		ise.printStackTrace();
            		
            		return null;
            	}
            }
            
            // Scales so the long side becomes 1600 px while keeping the ratio: 3000 x 4000 maps
            // into 1200 x 1600, and 4000 x 3000 into 1600 x 1200.
            Matrix rectMatrix = new Matrix();
            if(origHeight > origWidth){
                rectMatrix.setRectToRect(new RectF(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight()), new RectF(0, 0, (int)(1600/aspectRatio), 1600), Matrix.ScaleToFit.CENTER);
                scaledBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), rectMatrix, true);

            }
            else{
                // A square photo takes this branch: 2000 x 2000 has ratio 1, is not portrait, and
                // maps to 1600 x 1600.
                rectMatrix.setRectToRect(new RectF(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight()), new RectF(0, 0, 1600, (int)(1600/aspectRatio)), Matrix.ScaleToFit.CENTER);
                scaledBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), rectMatrix, true);
            }
	            
			if(scaledBitmap == null){
    			return null;
			}
			
			boolean compressionResult = true;
			
    		ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
    		// JPEG at quality 80; the bytes are used only for the size check, and the scaled
    		// bitmap is what is returned.
    		compressionResult = scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteOutputStream);
    		
    		if(!compressionResult){
    			byteOutputStream.flush();
    			byteOutputStream.close();
    			
    			return null;
    		}
    		
    		// More than 3,000,000 bytes after compression is refused with a dialog and null.
    		if(byteOutputStream.size() > 3 * Math.pow(10, 6)){
            	WirofonDialogFragment dialogFragment = new WirofonDialogFragment();
            	Bundle args = new Bundle(); 
            	args.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 10032);
            	dialogFragment.setArguments(args);
            	dialogFragment.show( ((FragmentActivity)hostActivity).getSupportFragmentManager() , "wirofonDialogFragment");
            	
            	byteOutputStream.flush();
            	byteOutputStream.close();
            	
            	return null;
    		}
    		else{
    			byteOutputStream.flush();
    			byteOutputStream.close();
    			
            	return scaledBitmap;
    		}
		}
		catch(FileNotFoundException fe){
			// These handlers return scaledBitmap as it stands, which is null unless scaling had
			// already finished.
			fe.printStackTrace();
			return scaledBitmap;
		} catch(OutOfMemoryError oome){
			oome.printStackTrace();
			
			return scaledBitmap;
			
		}
		catch (IOException e) {
			e.printStackTrace();
			
			return scaledBitmap;
		}
	}

	/**
	 * Static and shared; each photo load, choice or submit replaces it with a new dialog.
	 */
	static ProgressDialog progressDialog = null;
	
	final void showTermsOfService(){
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        // Replaces the form in the main container; the back stack entry accountStepOne lets Back
        // return to it.
        ft.replace(ViewIds.fragmentContainerId, new TermsOfServiceFragment(), "terms_of_services");
        ft.addToBackStack("accountStepOne");
        ft.commit();
	}
	
	/**
	 * Returns the EXIF output set of a JPEG, or an empty set when the file has none.
	 */
	static TiffOutputSet loadImageMetadata(File imageFile, int orientationValue)
			throws IOException, ImageReadException, ImageWriteException {
		TiffOutputSet metadataSet = null;
		TiffImageMetadata metadataItem = null;
		// Sanselan.getMetadata gives null when no metadata is found, and then a fresh set is built
		// below.
		JpegImageMetadata jpegImageFile = (JpegImageMetadata)Sanselan.getMetadata(imageFile);
		
		if (jpegImageFile != null) {
			metadataItem = jpegImageFile.getExif();
			if (metadataItem != null) {
				metadataSet = metadataItem.getOutputSet();
			}
		}
		
		// With no existing set, the byte order comes from the EXIF header if EXIF exists, else
		// from orientationValue.
		if (metadataSet == null) {
			metadataSet = new TiffOutputSet(((metadataItem != null)
					? metadataItem.contents.header.byteOrder
					: orientationValue));
		}
		
		return metadataSet;
	}
	
	public static float dpToPx(float dp, Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // densityDpi / 160 is the scale against a 160 dpi baseline: 10 dp at 480 dpi gives 10 * 3
        // = 30 px.
        float px = dp * (metrics.densityDpi / 160f);
        
        return px;
    }
	
}
