/*
 * Shows one contact, looked up in ContactManager2.contactsById by the "contactId" intent extra,
 * with its photo, name, title, presence status and a list of numbers. From this screen the user
 * can call, send an instant message or SMS, or set a ringtone for the contact. onCreate builds the
 * layout, choosing the combined or the single row, and then fills it with contact data. onResume
 * registers one UpdateReceiver once per instance, starts a presence query, shows any pending
 * call-result dialog when connected and registered, and re-enables the call buttons. Buttons that
 * find several numbers open numbered dialogs built in onCreateDialog. Static accessors let
 * receiver, listener and task classes reach private state and refresh methods.
 */
package tj.tcell.client.android.phone.common.ui.contacts.phonecontacts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.pjsip.pjsua.pjsua;

import tj.tcell.client.android.common.src.application.MyApplication;
import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;
import tj.tcell.client.android.phone.common.ui.utils.BaseTopLevelActivity;

import unnamed.NetworkStateManager;
import unnamed.AccountManager;
import unnamed.AppConfig;
import unnamed.Buddy;
import unnamed.ImActionNames;
import unnamed.ProfileSettings;
import unnamed.BuddyManager;
import unnamed.BuddyStatus;
import unnamed.CallCancelListener;
import unnamed.CallAlertCancelListener;
import unnamed.CallChoiceListener;
import unnamed.CallItemsListener;
import unnamed.CallErrorInfo;
import unnamed.ContactManager2;
import unnamed.CallManager;
import unnamed.CallErrorMessages;
import unnamed.CallOkListener;
import unnamed.SipCall;
import unnamed.CallState;
import unnamed.RegistrationPhase;
import unnamed.RegistrationManager;
import unnamed.ContactChoiceListener;
import unnamed.Contact;
import unnamed.ContactDetail;
import unnamed.ContactItemsListener;
import unnamed.DialogFactory;
import unnamed.DrawableIds;
import unnamed.FileUtils;
import unnamed.Utils;
import unnamed.LayoutIds;
import unnamed.MessageAlertCancelListener;
import unnamed.MessageCancelListener;
import unnamed.MessageChoiceListener;
import unnamed.MessageItemsListener;
import unnamed.NumbersAdapter;
import unnamed.QueryPresenceTask;
import unnamed.RegistrationState;
import unnamed.RingtoneStore;
import unnamed.SettingsManager;
import unnamed.SmsAlertCancelListener;
import unnamed.SmsCancelListener;
import unnamed.SmsChoiceListener;
import unnamed.SmsItemsListener;
import unnamed.StringIds;
import unnamed.ThemedCallListener;
import unnamed.DismissDialogListener;
import unnamed.ThemedCancelListener;
import unnamed.ThemedDismissListener;
import unnamed.ThemedOkDialogListener;
import unnamed.ThemedDialog;
import unnamed.AlertCallNeutralListener;
import unnamed.AlertCallOkListener;
import unnamed.AlertCancelListener;
import unnamed.AlertDismissListener;
import unnamed.AlertOkDialogListener;
import unnamed.UpdateReceiver;
import unnamed.ViewIds;

public class ViewPhoneContactActivity extends BaseTopLevelActivity implements View.OnClickListener {
	private static final String TAG = AppConfig.appName;
	/**
	 * Static, so it outlives any single activity instance; other classes store a dialog here
	 * through setProgressDialog, and onDestroy dismisses whatever is stored.
	 */
	private static ProgressDialog progressDialog = null;
	/**
	 * Static; dialNumber cancels the previous alert before building a new one, so at most one
	 * empty-number alert from this class is open at a time.
	 */
	private static AlertDialog messageDialog;
	/**
	 * Key into ContactManager2.contactsById, taken from the "contactId" extra with toString;
	 * bindContact, refreshPhoto and refreshDetails each re-read it from the intent.
	 */
	private String contactId;
	/**
	 * Set to false before dialogs 2 and 7 are shown; dialog 7 reads it to pick its title, and
	 * other classes read it through isPendingSelection.
	 */
	private boolean pendingSelection;
	/**
	 * Set to this in onCreate; dialNumber uses it both for its alert and as the context handed to
	 * CallManager.placeCall.
	 */
	public Context activityContext;
	private ListView numbersList;
	private TextView displayNameView;
	private ImageView photoView;

	View headerContainer, singleContactRow, multiContactRow;

	private TextView titleView, statusView;
	/**
	 * The buttons stay null until initViews runs; combined contacts get message, multi-call and
	 * SIP call buttons, the others get call and SMS, so onClick and updateButtonStates null-check
	 * the optional ones.
	 */
	View detailsRow;
	View callButton = null;
	View messageButton = null;
	View sipCallButton = null;
	View smsButton = null;
	View moreButton = null;
	private View infoView;
	/**
	 * Guards registerReceivers so repeated onResume calls add the receiver only once; the single
	 * unregisterReceiver in onDestroy then removes every filter.
	 */
	private boolean receiversRegistered;
	

	/**
	 * Lets other classes hand over a progress dialog so that onDestroy can dismiss it.
	 */
	public static void setProgressDialog(ProgressDialog pd){
		progressDialog = pd;
	}
	
	public static ProgressDialog getProgressDialog(){
		return progressDialog;
	}
	
	/**
	 * Static accessors take the activity instance so helper classes outside this class can read
	 * its private fields.
	 */
	public static String getContactId(ViewPhoneContactActivity act){
		return act.contactId;
	}
	
	public static boolean isPendingSelection(ViewPhoneContactActivity act){
		return act.pendingSelection;
	}
	
	public static View getInfoView(ViewPhoneContactActivity act){
		return act.infoView;
	}
	/** Called when the activity is first created. */
	
	protected void onCreate(Bundle savedInstanceState){
		
		// initViews must run before bindContact, because bindContact writes into the views it
		// looks up.
		super.onCreate(savedInstanceState);
		activityContext=ViewPhoneContactActivity.this;
		
		initViews();
		
		// May call finish and return early when the contact is not in contactsById.
		bindContact();
		
		
	}
	
	

	protected void onResume() {
		
		super.onResume();
		
		log("onResume", "entered");
		/*
		 * Called by Android when this Activity is visible in front.
		 */
		
		registerReceivers();

		// Runs on every resume, so presence is refreshed each time the screen comes back.
		queryPresence();
		
		// The account reset and the pending call dialog happen only while the client is connected
		// and registration reports REGISTERED.
		if ( NetworkStateManager.isClientConnected() 
			&& RegistrationManager.registrationState.equals( RegistrationState.REGISTERED ) ) {
			
			// Re-sets the registered account only when pjsua reports at least one account; any
			// exception is dropped so that resume still reaches showPendingDialog.
			try {
				if ( pjsua.acc_get_count() > 0l && AccountManager.registeredAccount != null )
					AccountManager.setRegisteredAccount( AccountManager.registeredAccount );
			}
			catch (Exception e) { }

			showPendingDialog();
		}
		// Runs whatever the connection state, so the call buttons get disabled when registration
		// is not full.
		updateButtonStates();
	}

	protected void onPause() {
	
		super.onPause();
	
	}

	protected void onStop() {
	
		super.onStop();

		MyApplication.scheduleIdleTimeout(this);
	}

	protected void onDestroy() {
	
		// Called by Android typically when the user quits the application by
		// pressing the Back key
	
		try {
	
			// Dismissing a dialog whose window is already detached throws
			// IllegalArgumentException, which is caught here so the rest of onDestroy still runs.
			super.onDestroy();
			if(progressDialog!=null){
				progressDialog.dismiss();
			}
		
		} catch (IllegalArgumentException e) {
	
			e.printStackTrace();
	
		}

		// Tells ContactManager2 that the contact view is no longer active.
		ContactManager2.contactViewActive = false;
	
		// Unregister Layout updating broadcast receiver
		try {
	
			// unregisterReceiver throws when the receiver was never registered, for example when
			// the activity is destroyed before any onResume; that exception is caught and printed.
			unregisterReceiver( updateReceiver );
			log("onDestroy", "receiver was unregistered");
	
		} catch (Exception 
		e) { e.printStackTrace(); }
	
		MyApplication.bringInCallToFront(this);
	}
	
	public boolean onPrepareOptionsMenu(Menu menu) {
	
		// Called by Android whenever the Menu Dialog is to be displayed
	
		super.onPrepareOptionsMenu(menu);
		// Item 0 is the ringtone submenu added in onCreateOptionsMenu; it is shown only when
		// AppConfig.ringtonesEnabled is set.
		log("onPrepareOptionsMenu", "entered");
	
		if(AppConfig.ringtonesEnabled){
		
			final MenuItem ringSettings = menu.getItem(0);
			ringSettings.setVisible(true);
			
			SubMenu sm = ringSettings.getSubMenu();
	
			String ringtonePreference = RingtoneStore.getRingtoneType(contactId);
			
			// Sub-item 0 is the application ringtone and sub-item 1 the phone ringtone; any other
			// stored type leaves both unchecked.
			if(ringtonePreference.equals("RINGTONE_TYPE_APPL"))
			{
				sm.getItem(0).setChecked(true);
			}
			else if(ringtonePreference.equals("RINGTONE_TYPE_PHONE"))
			{
				sm.getItem(1).setChecked(true);
			}
		}
	
		else{
		
			MenuItem ringSettings = menu.getItem(0);
			ringSettings.setVisible(false);
		
		}
	
		return true;
		
	}

	public boolean onCreateOptionsMenu(Menu menu) {
	
		String appName = getString(StringIds.ringtoneApplication, AppConfig.appName);
	
		// Submenu id 0 holds items with ids 1 and 2, the ids that onOptionsItemSelected switches
		// on.
		final SubMenu ringSubMenu = menu.addSubMenu(0, 0, 0, StringIds.ringtoneSettings).setIcon(DrawableIds.ringtoneIcon);
	
		ringSubMenu.add(0, 1, 0, appName);
		ringSubMenu.add(0, 2, 1, StringIds.ringtonePhone);
		
		// Makes group 0 exclusive, so checking one ringtone option unchecks the other.
		ringSubMenu.setGroupCheckable(0, true, true);
	
		return true;
	
	}

	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	
		AdapterView.AdapterContextMenuInfo info = null;;
	
		try {
	
			info = (AdapterView.AdapterContextMenuInfo)menuInfo;
	
		} catch (ClassCastException e) {
	
		}
	
	}

	public boolean onOptionsItemSelected(MenuItem item) {
	
		switch (item.getItemId())
		{
		
		// The application ringtone is stored and applied at once.
		case 1:
			
			item.setChecked(true);
			
			RingtoneStore.setRingtoneType(contactId, "RINGTONE_TYPE_APPL");
			
			saveRingtone();
			
			return true;
			
		// The phone type is stored only after the picker returns a URI (request 700 in
		// onActivityResult); a cancelled picker keeps the old stored type, and
		// onPrepareOptionsMenu re-checks the menu from the store.
		case 2:
			
			item.setChecked(true);
			
			launchRingtonePicker();
			
			return true;
		
		default:
		
			return super.onOptionsItemSelected(item);
		
		}
	
		
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		
		super.onActivityResult(requestCode, resultCode, intent);
		
		log("onActivityResult",  "req code: " + requestCode + ", result code: " + resultCode);
	
		switch ( requestCode )
		{
	
		
		// 700 is the request code used by launchRingtonePicker.
		case 700: // changing the ringtone
			
			if(resultCode== Activity.RESULT_OK)
			{
				Uri data = (Uri) intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			
				// A null picked URI leaves the stored ringtone unchanged.
				if(data!=null)
				{
					RingtoneStore.setRingtoneUri(contactId, data);
					RingtoneStore.setRingtoneType(contactId, "RINGTONE_TYPE_PHONE");
					saveRingtone();
				}
				
			}
			break;
			
		
	
		// Stores the current FileUtils.runInBackgroundEnabled value under a prefixed key, whatever
		// the result code.
		case 1000:
			
			SettingsManager.putPrefixedBoolean("runInBackgroundEnabled", FileUtils.runInBackgroundEnabled);
			break;
			
	
		}
	
	}

	public boolean onContextItemSelected(MenuItem item) {
	
		return super.onContextItemSelected(item);
	
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
	
		boolean isHandled = false;
	
		switch (keyCode) {
	
		// Back finishes the activity and reports the key as handled; all other keys go to the
		// superclass.
		case KeyEvent.KEYCODE_BACK:
		
			isHandled = true;
			
			finish();
			
			break;
		
		default:
		
			isHandled = super.onKeyDown(keyCode, event);
		
		}
	
		return isHandled;
	
	}
	
	
	//====================== ALERT DIALOG ======================
	
	protected Dialog onCreateDialog(int id) {
	
		// Dialog ids: 0 is the call result with retry, 1 a call error, 2 a connected-number choice
		// for SIP calls, 3 to 6 progress messages, 7 a number to call, 8 a number for SMS, 9 an IM
		// contact and 10 more options; unknown ids yield null. Each id has a ThemedDialog variant
		// and an AlertDialog variant, chosen by AppConfig.useCustomDialog. Android builds a
		// managed dialog only on the first showDialog for its id, so number lists reflect the
		// contact as it was at that time.
		Dialog dialog;
	
		switch (id) {
		
		case 0:
		{
			// Uses the context saved by CallErrorMessages rather than this activity; the detail
			// becomes the number that the Retry listener dials.
			Context context = CallErrorMessages.getCallContext();
			CallErrorInfo callInfo = CallErrorMessages.getCurrentCallInfo();
			String noticeMessage = callInfo.toString();
			String number = callInfo.getDetail();
			
			if ( AppConfig.useCustomDialog ) {
				
				dialog = new ThemedDialog( context, AppConfig.appName, noticeMessage );
				
				( (ThemedDialog)dialog).addButton( getString(StringIds.ok) )
					.setOnClickListener( new CallOkListener(this) );
				( (ThemedDialog)dialog).addButton( getString(StringIds.retry) )
					.setOnClickListener( new ThemedCallListener(this, number) );
				
			}
			else {
				
				AlertDialog.Builder builder = new AlertDialog.Builder( context );
				builder.setMessage(noticeMessage)
				.setTitle(AppConfig.appName)
				.setIcon(AppConfig.defaultAvatar)
				.setCancelable(false)
				.setPositiveButton( StringIds.ok, new AlertCallOkListener(this) )
				.setNeutralButton( StringIds.retry, new AlertCallNeutralListener(this, number) );
				dialog = builder.create();
			}
		}
		break;
		
		case 1:
		{
			// Shown by showPendingDialog when the last call info has no detail, so it offers only
			// OK.
			Context context = CallErrorMessages.getCallContext();
			String noticeMessage = CallErrorMessages.getCurrentCallErrorMessage();
			
			if ( AppConfig.useCustomDialog ) {
				
				dialog = new ThemedDialog( context, AppConfig.appName, noticeMessage );
				
				( (ThemedDialog)dialog).addButton( getString(StringIds.ok) )
					.setOnClickListener( new ThemedDismissListener(this) );
				
			}
			else {
				
				AlertDialog.Builder builder = new AlertDialog.Builder( context );
				builder.setMessage(noticeMessage)
				.setTitle(AppConfig.appName)
				.setIcon(AppConfig.defaultAvatar)
				.setCancelable(false)
				.setNeutralButton( StringIds.ok, new AlertDismissListener(this) );
				dialog = builder.create();
			}
		}
		break;
	
		case 2:
		{
			String numbersTitle = getString(StringIds.chooseCallContact);
			
			// Labels come from getDisplayNumbers; the themed variant hands its listener the
			// ContactDetail list, while the AlertDialog variant hands over the label strings.
			ArrayList<ContactDetail> callItems = ContactManager2.getConnectedNumbers(contactId);
			ArrayList<String> callItemsStrings = ContactManager2.getDisplayNumbers(contactId);
			CharSequence[] contactsStringArray = (CharSequence[]) callItemsStrings.toArray(new CharSequence[callItemsStrings.size()]);
			
			if ( AppConfig.useCustomDialog ) {
				
				dialog = new ThemedDialog( this, numbersTitle, "" );
				
				( (ThemedDialog)dialog).addButton( getString(StringIds.cancel) )
					.setOnClickListener( new ThemedCancelListener(this) );
				( (ThemedDialog)dialog).addList( contactsStringArray )
					.setOnItemClickListener( new ContactChoiceListener(this, callItems) );
				
			}
			
			else {
				
				AlertDialog.Builder ddialog = new AlertDialog.Builder( this );
				
				ddialog.setTitle( numbersTitle )
				.setItems(contactsStringArray, new ContactItemsListener(this, callItemsStrings))
				.setNegativeButton( StringIds.cancel, new AlertCancelListener(this) );
				
				dialog = ddialog.create();
			}
		}
		break;
		
		case 3:

		case 4:

		case 5:

		case 6:
			
			// Ids 3 to 6 share one progress dialog: 3 please wait, 4 connecting, 6 sending, and 5
			// falls through to loading.
			String message;
			if ( id == 3 )
				message = getString(StringIds.pleaseWait);
			else if ( id == 4 )
				message = getString(StringIds.connecting);
			else if ( id == 6 )
				message = getString(StringIds.sending);
			else
				message = getString(StringIds.loading);
			
			if ( AppConfig.useCustomDialog ) 
				dialog = new ThemedDialog( this, message );
			else
				dialog = DialogFactory.createDialog( this, message );
			
			break;
		
			
		case 7:
			
			String title1, title2;
			
			
			// Both titles use the same string, so dialog 7 has the same title whichever value
			// pendingSelection holds.
			title1 = getString(StringIds.chooseNumberToCall);
			title2 = getString(StringIds.chooseNumberToCall);
			
			
			
			
			// The same list backs both the labels and the listener, so a chosen position indexes
			// straight into it.
			final ArrayList<String> reachNumbers = ContactManager2.getContactNumbers(contactId);
			
			CharSequence[] numbersStringArray = (CharSequence[]) reachNumbers.toArray(new CharSequence[reachNumbers.size()]);
			
			
			
			if ( AppConfig.useCustomDialog ) {
				dialog = new ThemedDialog( this, (pendingSelection)? title1 : title2, "" );
				
				( (ThemedDialog)dialog).addButton( getString(StringIds.cancel) )
					.setOnClickListener( new CallCancelListener(this) );
				( (ThemedDialog)dialog).addList( numbersStringArray )
					.setOnItemClickListener( new CallChoiceListener(this, reachNumbers) );
				
			}
			else {
				AlertDialog.Builder ddialog = new AlertDialog.Builder( this );
				ddialog.setTitle( (pendingSelection)? title1 : title2 )
				.setItems(numbersStringArray, new CallItemsListener(this, reachNumbers))
				.setNegativeButton( StringIds.cancel, new CallAlertCancelListener(this) );
				
				dialog = ddialog.create();

			}
		break;
		
		case 8:
			
			String sms_title = getString(StringIds.chooseNumberForSms);
			
			
			
			
			// Same number source as dialog 7, but the listeners open SMS rather than a call.
			final ArrayList<String> smsNumbers = ContactManager2.getContactNumbers(contactId);
			
			CharSequence[] smsNumbersStringArray = (CharSequence[]) smsNumbers.toArray(new CharSequence[smsNumbers.size()]);
			
			
			
			if ( AppConfig.useCustomDialog ) {
				dialog = new ThemedDialog( this, sms_title, "" );
				
				( (ThemedDialog)dialog).addButton( getString(StringIds.cancel) )
					.setOnClickListener( new SmsCancelListener(this) );
				( (ThemedDialog)dialog).addList( smsNumbersStringArray )
					.setOnItemClickListener( new SmsChoiceListener(this, smsNumbers) );
				
			}
			else {
				AlertDialog.Builder ddialog = new AlertDialog.Builder( this );
				ddialog.setTitle( sms_title )
				.setItems(smsNumbersStringArray, new SmsItemsListener(this, smsNumbers))
				.setNegativeButton( StringIds.cancel, new SmsAlertCancelListener(this) );
				
				dialog = ddialog.create();

			}
		break;
		
		case 9:
		{
			String messageTitle = getString(StringIds.chooseMessageContact);
			
			// Built like dialog 2, but its listeners lead to messaging instead of a SIP call.
			final ArrayList<ContactDetail> messageItems = ContactManager2.getConnectedNumbers(contactId);
			ArrayList<String> messageItemsStrings = ContactManager2.getDisplayNumbers(contactId);
			
			CharSequence[] messageStringArray = (CharSequence[]) messageItemsStrings.toArray(new CharSequence[messageItemsStrings.size()]);
			
			if ( AppConfig.useCustomDialog ) {
				
				dialog = new ThemedDialog( this, messageTitle, "" );
				
				( (ThemedDialog)dialog).addButton( getString(StringIds.cancel) )
				.setOnClickListener( new MessageCancelListener(this) );
				( (ThemedDialog)dialog).addList( messageStringArray )
				.setOnItemClickListener( new MessageChoiceListener(this, messageItems) );
				
			}
			else {
				AlertDialog.Builder ddialog = new AlertDialog.Builder( this );
				ddialog.setTitle( messageTitle )
				.setItems(messageStringArray, new MessageItemsListener(this, messageItemsStrings))
				.setNegativeButton( StringIds.cancel, new MessageAlertCancelListener(this) );
				
				dialog = ddialog.create();
			}
		}
		break;
		
		
		case 10:
			
			// The moreOptions text is the message body; the themed listeners also receive the
			// dialog so they can close it.
			String dialogTitle = getString(StringIds.moreOptions);
			if ( AppConfig.useCustomDialog ) {
				dialog = new ThemedDialog( this, AppConfig.appName, dialogTitle );
				
				( (ThemedDialog)dialog).addButton( getString(StringIds.ok) ).setOnClickListener( new ThemedOkDialogListener(this, dialog) );
				( (ThemedDialog)dialog).addButton( getString(StringIds.cancel) ).setOnClickListener( new DismissDialogListener(this, dialog) );
			}
			else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(AppConfig.appName)
				.setIcon(AppConfig.defaultAvatar)
				.setMessage(dialogTitle)
				.setCancelable(false)
				.setNegativeButton( StringIds.cancel, new DismissDialogListener(this) )
				.setPositiveButton( StringIds.ok, new AlertOkDialogListener(this) );
				dialog = builder.create();
			}
		break;
		
		default:
		
			dialog = null;
		
		}
	
		return dialog;
	}

	
	public void onClick(View v) {
		
		// Does nothing until a contact id is known. For each button, zero numbers does nothing,
		// one number acts at once and several open a choice dialog.
		if (contactId != null) {
		
			
			if (sipCallButton != null && v.getId() == sipCallButton.getId()) {
				// Connected numbers carry a Buddy; with a single one the buddy's phone number is
				// normalized and dialled with call set to false, and a missing buddy leaves the
				// click unhandled.
				final ArrayList<ContactDetail> callItems = ContactManager2.getConnectedNumbers(contactId);
				
				if(callItems.size()==0);
				else if(callItems.size()==1)
				{
					ContactDetail ci;
					
					ci = (ContactDetail) callItems.get(0);
					
					Buddy bud = ci.getBuddy();
					
					if(bud!=null)
					{
						// Make a call now
						dialNumber( Utils.normalizeNumber( bud.getPhoneNumber() ), false);
						return;
					}
				}
				else if(callItems.size()>1)
				{
					// Skipping showDialog while finishing avoids opening a dialog on a window that
					// is going away.
					if(isFinishing())	return;
					
					pendingSelection = false;
					
					showDialog(2);
					return;
				}
				return;
				
			}
			else if ( callButton != null && v.getId() == callButton.getId()) {
				// Plain contact numbers are normalized, converted by toDialable and dialled with
				// call set to true.
				final ArrayList<String> reachNumbers = ContactManager2.getContactNumbers(contactId);
				
				if(reachNumbers.size()==0);
				else if(reachNumbers.size()==1) {
					
					// Make a call now
					dialNumber
						(Utils.toDialable(Utils.normalizeNumber( reachNumbers.get(0) ) ), true );
					return;
				}
				else if( reachNumbers.size()>1 ) {
					if(isFinishing())	return;
					
					pendingSelection = false;
					showDialog(7);
					
					return;
				}
			
			}	// End of Call button handler
			else if (messageButton != null && v.getId() == messageButton.getId()) {
				
				final ArrayList<ContactDetail> messageItems = ContactManager2.getConnectedNumbers(contactId);
				
				if(messageItems.size()==0);
				else if(messageItems.size()==1)
				{
					ContactDetail ci;
					
					ci = (ContactDetail) messageItems.get(0);
					
					Buddy bud = ci.getBuddy();
					
					if(bud!=null)
					{
						// Opens IMActivity with the normalized buddy name as its "contactId";
						// FLAG_ACTIVITY_CLEAR_TOP reuses an IMActivity already in the task by
						// clearing the activities above it.
						Intent intent = new Intent(ViewPhoneContactActivity.this,
								IMActivity.class);
						
						StringBuffer chatId = new StringBuffer(Utils.normalizeNumber(bud.getName()));
						intent.putExtra("contactId", 
								chatId.toString());
						intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
						startActivity(intent);
						return;
					}
				}
				else if(messageItems.size()>1)
				{
					if(isFinishing())	return;
					
					showDialog(9);
					return;
				}
			}	// End of IM button handler
			else if (smsButton!=null && v.getId()==smsButton.getId()){
				final ArrayList<String> reachNumbers = ContactManager2.getContactNumbers(contactId);
				
				if(reachNumbers.size()==0);
				else if(reachNumbers.size()==1) {
					
					// The raw contact number is passed to the SMS composer together with the
					// smsTitle string.
					Utils.openSmsComposer(
	    					ViewPhoneContactActivity.this, 
	    					reachNumbers.get(0), 
	    					getResources().getString(StringIds.smsTitle));
					
					return;
				}
				else if( reachNumbers.size()>1 ) {
					if(isFinishing())	return;
					
					
					showDialog(8);	
					
					return;
				}
			}	// End of SMS button handler
			else if (v.getId() == moreButton.getId()) {
				
				// Opens the more-options dialog 10 unless the activity is finishing.
				if ( isFinishing() )
					return;
	
				showDialog( 10 );
			}
	
		}

	}
	
	/**
	 * Binds the buttons and text views to fields.
	 */
	private void initViews() {
		
		// Remove the window title from the top of the screen
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Set the layout XML file to display
		setContentView(LayoutIds.viewPhoneContact);
		
		((TextView)findViewById(ViewIds.headerTitle)).setText( StringIds.contactDetails );
		
		// Header and row views are shared by both layouts; the visibility of each row is set
		// below.
		headerContainer = findViewById( ViewIds.header );
		singleContactRow = findViewById( ViewIds.singleContactRow );
		multiContactRow = findViewById( ViewIds.multiContactRow );
		
		detailsRow = findViewById(ViewIds.detailsRow);
		
		statusView = (TextView)findViewById(ViewIds.status);
		titleView = (TextView)findViewById(ViewIds.title);
		
		// The id extra is read through toString, so an extra of any type becomes the lookup key.
		if ( getIntent() != null )
			if ( getIntent().getExtras().get("contactId") != null)
				contactId = getIntent().getExtras().get("contactId").toString();
		
		Contact cci = (Contact) ContactManager2.contactsById.get(contactId);
		// Combined contacts show the multi row and the details row; all other contacts, including
		// an id that is not found, get the single row.
		if(cci!=null && cci.isCombined())
		{
			singleContactRow.setVisibility(View.GONE);
			multiContactRow.setVisibility(View.VISIBLE);
			detailsRow.setVisibility(View.VISIBLE);
			
			messageButton = findViewById( ViewIds.messageButton );
			messageButton.setOnClickListener(this);
			
			callButton = findViewById( ViewIds.multiCallButton );
			callButton.setOnClickListener(this);
			
			sipCallButton = findViewById( ViewIds.sipCallButton );
			sipCallButton.setOnClickListener(this);
		}
		else
		{
			singleContactRow.setVisibility(View.VISIBLE);
			multiContactRow.setVisibility(View.GONE);
			detailsRow.setVisibility(View.GONE);
			
			callButton = findViewById( ViewIds.callButton );
			callButton.setOnClickListener(this);
			
			smsButton = findViewById( ViewIds.smsButton );
			smsButton.setOnClickListener(this);
		}
		
		// The more button and the numbers list exist in both layouts.
		moreButton = findViewById(ViewIds.moreButton);
		moreButton.setOnClickListener( this );
		
		numbersList = (ListView)findViewById(ViewIds.numbersList);
		displayNameView = (TextView)findViewById(ViewIds.displayName);
		
		photoView = (ImageView)findViewById(ViewIds.photo); 
		
		
		infoView = findViewById(ViewIds.info);
		
		
	}
	
	
	
	
	/**
	 * Lets other classes re-run updateButtonStates, for example after a registration change.
	 */
	public static void refreshButtonStates(ViewPhoneContactActivity act){
		act.updateButtonStates();
	}
	
	/**
	 * Enables the call buttons only when fully registered.
	 */
	private void updateButtonStates() {
		
		// Only REGISTERED_FULL enables calling; the message and SMS buttons are never changed
		// here.
		boolean flag = RegistrationManager.getRegistrationStatus() == RegistrationPhase.REGISTERED_FULL;
		callButton.setEnabled( flag );
		if(sipCallButton!=null)	sipCallButton.setEnabled( flag );
	}
	
	private void bindContact(){
		
		// Re-reads the id from the intent rather than trusting the field set by initViews.
		contactId = getIntent().getExtras().get("contactId").toString();
		
		Contact ci = (Contact) ContactManager2.contactsById.get(contactId);
		if(ci==null)
		{
			// finish does not stop this method, so the return below is what keeps the rest from
			// running; the toast uses the application context because the activity is closing.
			finish();
			CharSequence text = "Unable to fetch the contact. Try again later...";
			Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
			toast.show();
			return;
		}
		
		Bitmap photo = ci.getPhoto();
		if(photo!=null)
		{
			photoView.setImageBitmap(photo);
		}
		else
		{
			// Without a contact photo, a combined contact shows the first buddy photo found;
			// otherwise the layout's image stays.
			if(ci.isCombined())
			{
				try
				{
					ArrayList<ContactDetail> cis = ci.getItems();
					
					for(ContactDetail contactItem : cis)
					{
						Buddy b = contactItem.getBuddy();
						
						if(b!=null && b.getPhoto()!=null)
						{
							photoView.setImageBitmap( b.getPhoto() );
							break;
						}
					}	// End of for
				}
				catch(NullPointerException e)
				{
					e.printStackTrace();
				}
			}	// End of ci.isCombined()
		}
		displayNameView.setText( ci.getDisplayName() ); // Set display name
		
		updateTitleView();
		
		// Status comes from the first buddy: a non-offline presence shows its text, otherwise a
		// non-zero last-seen time shows a formatted date and time, otherwise "offline";
		// non-combined contacts always show offline.
		if(ci.isCombined())
		{
			Buddy bud = ci.getBuddy(0);
	
			if(bud!=null)
			{
				if ( bud.getStatus() != null 
				&& bud.getStatus() != BuddyStatus.OFFLINE )
					statusView.setText(BuddyManager.presenceToText(bud.getStatus()));
				else if ( bud.getLastSeen() != 0 ) {
					String statusStr = getString(StringIds.lastSeen)  + ": " + Utils.formatDateTime(bud.getLastSeen());
					statusView.setText(statusStr);
					if ( !TextUtils.isEmpty(statusStr) )
						statusView.setVisibility(View.VISIBLE);
				}
				else
					statusView.setText(BuddyManager.presenceToText(BuddyStatus.OFFLINE));
			}
		}
		else
			statusView.setText(BuddyManager.presenceToText(BuddyStatus.OFFLINE));
	
		// Re-applies the stored ringtone each time the contact is bound.
		if ( AppConfig.ringtonesEnabled )
			saveRingtone();
		// refreshContactList relies on the contact being present, which the early return above
		// ensures.
		refreshContactList();
	}
	
	/**
	 * Fills the title from the first buddy's profile title; when there is no buddy the text is
	 * left as it was.
	 */
	private void updateTitleView() {
		
		Contact contact = (Contact) ContactManager2.contactsById.get(contactId);
		Buddy bud = (contact != null) ? contact.getBuddy(0) : null;
		
		if ( bud != null ) {
		
			ProfileSettings bi = bud.getInfo();
			
			if (bi != null) {
				String text = bi.getTitle();
				
				if (!TextUtils.isEmpty(text)) {
					// Longer titles are cut to displayNameMaxChars: with a limit of 20, a
					// 25-character title keeps 17 characters plus "...", 20 in all. The limit must
					// be at least 3.
					if (text.length() <= AppConfig.displayNameMaxChars) {
							titleView.setText(text);
					} else {
						String item = text.substring(0, AppConfig.displayNameMaxChars - 3).concat("...");
						titleView.setText(item);
					}
				} else {
					titleView.setText("");
				}
			} else {
				titleView.setText("");
			}
		}
	
		// The title background is drawn only when some text is shown.
		if (titleView.length() > 0)
			titleView.setBackgroundDrawable( getResources().getDrawable(DrawableIds.titleBackground) );
		else
			titleView.setBackgroundDrawable(null);
	}
	
	private void registerReceivers() {
	
		if (receiversRegistered)
			return;
		receiversRegistered = true;
		// One receiver is registered for eleven actions, one filter each; onDestroy removes them
		// all with a single unregisterReceiver.
		registerReceiver(this.updateReceiver, 
				new IntentFilter(BuddyManager.contactChangedAction));
		
		registerReceiver(this.updateReceiver, 
				new IntentFilter(BuddyManager.missedCountAction));
		
		registerReceiver(this.updateReceiver, 
				new IntentFilter(BuddyManager.messageCountAction));
		
		registerReceiver(this.updateReceiver, 
				new IntentFilter(ImActionNames.imMessageAction));
		
		registerReceiver(this.updateReceiver, 
				new IntentFilter(CallManager.callStateAction));
		
		registerReceiver(this.updateReceiver, 
				new IntentFilter(CallManager.callEndedAction));
	
		registerReceiver(this.updateReceiver, 
				new IntentFilter(CallManager.callUpdateAction));
	
		registerReceiver(this.updateReceiver, 
				new IntentFilter(RegistrationManager.interactionStateChangeAction));
		
		registerReceiver(this.updateReceiver, 
				new IntentFilter(BuddyManager.presenceChangedAction));
		
		registerReceiver(this.updateReceiver, 
				new IntentFilter("tj.tcell.android.KILL_THE_APP_ACTION"));
		registerReceiver(this.updateReceiver, 
				new IntentFilter(RegistrationManager.regStateAction));
	
	}

	/**
	 * Created when the instance is constructed; the same object is registered and unregistered.
	 */
	private BroadcastReceiver updateReceiver = new UpdateReceiver(ViewPhoneContactActivity.this);
	
	/**
	 * Lets the update receiver redraw the photo after a contact change.
	 */
	public static void refreshPhoto(ViewPhoneContactActivity act){
		act.refreshPhoto();
	}
	
	private void refreshPhoto()
	{
		contactId = getIntent().getExtras().get("contactId").toString();
		
		Contact ci = (Contact) ContactManager2.contactsById.get(contactId);
		
		if(ci!=null)
		{
			// Same photo choice as bindContact; when nothing is found, the current image is kept.
			if(ci.getPhoto()!=null)	photoView.setImageBitmap(ci.getPhoto());
			else if(ci.isCombined())
			{
				ArrayList<ContactDetail> al = ci.getItems();
				
				for(ContactDetail contactItem : al)
				{
					Buddy b = contactItem.getBuddy();
					
					if(b!=null)	
					{
						Bitmap photo = b.getPhoto();
						if(photo!=null)
						{
							photoView.setImageBitmap(photo);
							break;
						}
					}
				}
			}	// End of ci.isCombined()
		}
	}
	
	public static void refreshDetails(ViewPhoneContactActivity act){
		act.refreshDetails();
	}
	
	/**
	 * Repeats the name, title and status logic of bindContact, but the last-seen time is formatted
	 * with formatTime, and a missing contact falls back to offline.
	 */
	private void refreshDetails()
	{
		contactId = getIntent().getExtras().get("contactId").toString();
		
		Contact ci = (Contact) ContactManager2.contactsById.get(contactId);
		
		if(ci!=null)
		{
			displayNameView.setText(ci.getDisplayName());
		}
		
		updateTitleView();
		
		if(ci!=null && ci.isCombined())
		{
			Buddy bud = ci.getBuddy(0);
	
			if(bud!=null)
			{
				if ( bud.getStatus() != null 
				&& bud.getStatus() != BuddyStatus.OFFLINE )
					statusView.setText(BuddyManager.presenceToText(bud.getStatus()));
				else if ( bud.getLastSeen() != 0 ) {
					String statusStr = getString(StringIds.lastSeen)  + ": " + Utils.formatTime( bud.getLastSeen() );
					statusView.setText(statusStr);
					// This path only ever makes the status visible; it never hides it again.
					if ( !TextUtils.isEmpty(statusStr) )
						statusView.setVisibility(View.VISIBLE);
				}
				else
					statusView.setText(BuddyManager.presenceToText(BuddyStatus.OFFLINE));
			}
		}
		else
			statusView.setText(BuddyManager.presenceToText(BuddyStatus.OFFLINE));
	}
	
	
	public static void refreshContactList(ViewPhoneContactActivity act){
		act.refreshContactList();
	}
	
	/**
	 * Redraws the contact list.
	 */
	private void refreshContactList() {
		
		// Requires contactId to be present in contactsById, because the contact is dereferenced
		// directly.
		Contact ci = (Contact) ContactManager2.contactsById.get(contactId);
		ArrayList<ContactDetail> cis = ci.getItems();
		
		numbersList.setAdapter(null);
		// A fresh adapter is built on each refresh, so list positions always match the current
		// items.
		NumbersAdapter numbersAdapter = new NumbersAdapter(this, this, cis);
		ViewGroup.LayoutParams params = numbersList.getLayoutParams();
		numbersList.setAdapter( numbersAdapter );
		
		int countItems = numbersList.getAdapter().getCount();
	    int totalHeight = 0;
	
	    for (int i = 0; i < countItems; i++) {
	        // Rows are measured unconstrained with measure(0, 0), and their heights are summed so
	        // the list can fit its content inside the scrolling layout.
	        View listItem = numbersList.getAdapter().getView(i, null, numbersList);
	        
	        listItem.measure(0, 0);
	
	        totalHeight += listItem.getMeasuredHeight();
	    }
	
	    // Dividers fall only between rows: three rows of 60 px with 2 px dividers give 180 + 4 =
	    // 184.
	    int totalDividersHeight = (countItems > 0) ? numbersList.getDividerHeight() * (countItems - 1) : 0;
	    params.width = ViewGroup.LayoutParams.FILL_PARENT;
	    // More than three items fix the height at 300, so the list scrolls instead of growing.
	    if(cis.size() > 3)
	    {
	    	params.height = 300;
	    }
	    else{
	    	params.height = totalHeight + totalDividersHeight;	
	    }
	    
	    numbersList.setLayoutParams(params);
	    numbersList.requestLayout();
	
	}
	
	/**
	 * An empty number shows an alert instead of dialling; both values of call reach
	 * CallManager.placeCall with activityContext.
	 */
	public void dialNumber(String toNumber, boolean call) {
		
		if ( messageDialog != null )
			messageDialog.cancel();
	
		if ( toNumber.length() == 0 ) {
	
			messageDialog = (new AlertDialog.Builder(activityContext)).setMessage(StringIds.emptyNumber)
			.setTitle(AppConfig.appName).setIcon(DrawableIds.alertIcon).setCancelable(true)
			.setNeutralButton(StringIds.ok, new DismissDialogListener(this))
			.show();
	
		} else {
	
			if ( call ) {
				
				// Initiate a call
				CallManager.placeCall(toNumber, activityContext);
				
			} else {
				
				CallManager.placeCall(toNumber, activityContext);
				
			}
		}
	}
	
	private void launchRingtonePicker() 
	{
		// Shows the default entry, hides silent and preselects the contact's stored URI; the
		// choice comes back through onActivityResult with request code 700.
		Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);

		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString( StringIds.selectRingtone ) );
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
		
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, RingtoneStore.getRingtoneUri(contactId) );
	    
	    intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );

		startActivityForResult(intent, 700);
	}
	
	/**
	 * RingtoneStore.applyRingtone receives only the contact id.
	 */
	private void saveRingtone() {
	
		RingtoneStore.applyRingtone(contactId);
		
	}
	
	/**
	 * Shows the dialog for the result of the last finished call, if any,
	 * and clears the pending call session.
	 */
	private void showPendingDialog() {
	
		SipCall currentCall = CallManager.pendingSession;
	
		// Only a session that is back to IDLE shows a result; the call UI info is cleared so the
		// same result is not shown twice.
		if ( currentCall != null && currentCall.getState() == CallState.IDLE ) {
	
			CallErrorInfo lastCall = currentCall.getCallUi();
	
			if (lastCall != null) {
	
				if ( lastCall.getDetail() != null ) {
					if(!isFinishing())	showDialog(0);
				}
				else {
					if(!isFinishing())	showDialog(1);
				}
				currentCall.setCallUi( (CallErrorInfo) null );
			}
		}
	
		// Cleared in every case, so a session is examined at most once, on the next qualifying
		// resume.
		CallManager.pendingSession = null;
	}
	
	private void queryPresence() {
		
		Contact ci = (Contact) ContactManager2.contactsById.get(contactId);
		
		if ( ci == null )
			return;
		
		// Collects the buddy id of each item; a contact with no items still sends an empty list.
		ArrayList<ContactDetail> cis = ci.getItems();
		
		int limitSize = cis.size();
		ArrayList<String> buddyIds = new ArrayList<String>();
		
		if(limitSize>0)
		{
			for(int i=0; i< limitSize; i++)
			{
				ContactDetail cItem = cis.get(i);
				buddyIds.add( cItem.getBuddyId() );
			}
		}
		// execute takes varargs, so the id list is wrapped in a one-element ArrayList array.
		new QueryPresenceTask( ViewPhoneContactActivity.this ).execute( new ArrayList[]{ buddyIds } );
	}
	
	public static void writeLog(String mtd, String msg){
		log(mtd, msg);
	}
	
	/**
	 * The body is empty, so log and writeLog produce no output.
	 */
	private static void log(String method, String message) {
		// Logging is disabled.
	}
	
	public static ContactDetail getContactItem(ViewPhoneContactActivity act, int position){
		return act.getContactItem(position);
	}
	
	private ContactDetail getContactItem(int position) {
		
		// The position indexes the adapter set by refreshContactList.
		return (ContactDetail)this.numbersList.getAdapter().getItem(position);
	
	}
	
}
