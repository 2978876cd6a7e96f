/*
 * Hosts a single contact fragment chosen by a ContactMode. The static factories build intents
 * carrying "mode" plus a contact id, a phone number or a call-history entry. onCreate validates
 * these: it throws when mode or required data is absent, and finishes with a toast when no contact
 * can be resolved. switchMode adds or replaces the fragment and sets the edit, cancel and save
 * controls through updateButtonVisibility. The current mode is saved across recreation.
 * VIEW_RESTRICTED additionally listens for broadcasts that close the screen.
 */
package tj.tcell.client.android.phone.common.ui.contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import org.pjsip.pjsua.pjsua;

import tj.tcell.client.android.phone.common.ui.utils.BaseTopLevelActivity;

import unnamed.AnimRes;
import unnamed.AppConfig;
import unnamed.BaseContactFragment;
import unnamed.RegistrationManager;
import unnamed.CallHistoryEntry;
import unnamed.CallManager;
import unnamed.CallStateManager;
import unnamed.Contact;
import unnamed.ContactCloseReceiver;
import unnamed.ContactEditFragment;
import unnamed.ContactFragment2;
import unnamed.ContactManager2;
import unnamed.ContactMode;
import unnamed.ContactScreenViews;
import unnamed.ContactViewBinding;
import android.support.v4.app.FragmentTransaction;
import unnamed.LayoutIds;
import unnamed.AppLog;
import unnamed.NetworkStateManager;
import unnamed.OutsideTapDetector;
import unnamed.RegistrationState;
import unnamed.ViewContactClickListener;
import unnamed.ViewIds;

public class ViewContactActivity extends BaseTopLevelActivity {
	private Contact contact;	
	private String contactId;
	private ViewGroup containerView;
	
	/**
	 * Stays NOT_INITIALIZED until switchMode runs or a saved state restores it.
	 */
	private ContactMode mode = ContactMode.NOT_INITIALIZED;
	
	private OutsideTapDetector touchListener;
	
	private TextView nameView;
	private TextView detailView;
	
	private String phoneNumber;
	/**
	 * Set when a phone number was supplied; it makes EDIT build its fragment by phone instead of
	 * by contact id.
	 */
	private boolean isPhoneNumberMode;
	
	private ContactScreenViews views;
	private CallHistoryEntry callHistory;
	
	/**
	 * Registered only in VIEW_RESTRICTED mode, so onDestroy unregisters it quietly.
	 */
	private BroadcastReceiver killReceiver = new ContactCloseReceiver(this);	

	public static Intent nonContactIntent(Context context, String phoneNumber) {
		Intent intent = new Intent(context, ViewContactActivity.class);
		intent.putExtra("phone_number", phoneNumber);
		intent.putExtra("mode", ContactMode.VIEW_NON_CONTACT);
		
		return intent;
	}
	
	/**
	 * dat is stored under "contactId"; onCreate looks it up in the contact cache.
	 */
	public static Intent contactIntent(Context context, ContactMode mode, String dat) {
		Intent intent = new Intent(context, ViewContactActivity.class);
		intent.putExtra("contactId", dat);
		intent.putExtra("mode", mode);
		
		return intent;		
	}
	
	public static Intent callHistoryIntent(Context context, CallHistoryEntry callHistory) {
		Intent intent = new Intent(context, ViewContactActivity.class);
		intent.putExtra("call_history_data", callHistory);
		intent.putExtra("mode", ContactMode.VIEW_CALL_HISTORY);
		
		return intent;		
	}
		
	/**
	 * Same shape as nonContactIntent but with a caller-chosen mode.
	 */
	public static Intent phoneNumberIntent(Context context, 
			ContactMode mode, String dat) {
		
		Intent intent = new Intent(context, ViewContactActivity.class);
		intent.putExtra("phone_number", dat);
		intent.putExtra("mode", mode);
		
		return intent;		
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(LayoutIds.VIEW_CONTACT);		
		
		ContactMode providedMode = ContactMode.VIEW;
		
		// Missing extras, or missing mode, end creation with an exception instead of showing an
		// empty screen.
		if (getIntent() == null || getIntent().getExtras() == null) {
			throw new IllegalStateException("Missing mandatory data");			
		}
		
		providedMode = (ContactMode) getIntent().getSerializableExtra("mode");
		if (providedMode == null) {
			throw new IllegalStateException("Mode is mandatory");			
		}
		
		switch(providedMode) {
			case VIEW:
			case EDIT:
			case VIEW_RESTRICTED:
			case VIEW_NON_CONTACT:
				// A contact id takes precedence; the phone number extra is read only when no id
				// was sent.
				contactId = getIntent().getStringExtra("contactId");
				if (contactId != null) {
					contact = (Contact) ContactManager2.contactsById.get(contactId);
				}
				else {
					phoneNumber = getIntent().getStringExtra("phone_number");					
				}
				
				// An id that is not in contactsById, with no phone number, shows a toast and
				// finishes before any view is bound.
				if (phoneNumber == null && (contactId == null || contact == null)) {
					Toast.makeText(getApplicationContext(), "Unable to fetch the contact. Try again later...", Toast.LENGTH_SHORT).show();
					finish();					
					return;
				}
					
				if (phoneNumber != null) {
					isPhoneNumberMode = true;
				}
												
				break;
			case VIEW_CALL_HISTORY:
				callHistory = (CallHistoryEntry) getIntent().getSerializableExtra("call_history_data");
				if (callHistory == null) {
					throw new IllegalStateException("Missing mandatory call history data");			
				}
				break;
				
		}
				
		nameView = (TextView) findViewById(ViewIds.NAME_VIEW);
		detailView = (TextView) findViewById(ViewIds.DETAIL_VIEW);
		Button cancelButton = (Button) findViewById(ViewIds.CANCEL_BUTTON);
		Button saveButton = (Button) findViewById(ViewIds.SAVE_BUTTON);
		
		View editArea = findViewById(ViewIds.EDIT_AREA);		
		editArea.setOnClickListener(new ViewContactClickListener(this));
		views = new ContactScreenViews(nameView, detailView, cancelButton, saveButton, editArea);
		
		// After recreation the fragment manager restores the fragment, so only the mode and the
		// controls are restored; calling switchMode here would add a second fragment.
		if (savedInstanceState != null) {
			mode = (ContactMode) savedInstanceState.get("mode");
			updateButtonVisibility(mode);
		}
		else {
			switchMode(providedMode);						
		}
		
		// Checked after mode is settled, so a restored restricted screen registers the receiver
		// again.
		if (mode == ContactMode.VIEW_RESTRICTED) {
			IntentFilter filter = new IntentFilter("tj.tcell.kill_spawned_by_incall");
			filter.addAction("tj.tcell.android.KILL_THE_APP_ACTION");
			registerReceiver(killReceiver, filter);
		}
	}
	
	private void applyTextSizes() {
		// Only Russian and Tajik shrink the name and detail text; other languages keep the layout
		// sizes.
		String language = AppConfig.appLanguage2.toLowerCase();
		
		if (language.equals("ru") || language.equals("tj")) {
			if (nameView != null) {
				nameView.setTextSize(18);
			}
			
			if (detailView != null) {
				detailView.setTextSize(12);
			}
		}		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("mode", mode);
	}
	
	public void enterEditMode() {
		if (mode == ContactMode.VIEW) {
			switchMode(ContactMode.EDIT);			
		}
	}
	
	@Override
	protected void onResume() {		
		super.onResume();
		AppLog.logScreen(this);
		
		// When a client is connected and registered outside restricted mode, the call screen is
		// refreshed for the foreground call while any call exists; errors from the call layer are
		// ignored.
		if (mode != ContactMode.VIEW_RESTRICTED &&
				NetworkStateManager.isClientConnected() && 
				RegistrationManager.registrationState.equals(RegistrationState.REGISTERED)) {
			
			try {
				if (pjsua.call_get_count() > 0) {
					if (CallManager.foregroundCall != null) {
						CallStateManager.updateScreen(CallManager.foregroundCall.getCallIndex());
					}
				}
			} catch (Exception e) {}			
		}
		
		applyTextSizes();
	}
	
	@Override
	protected void onDestroy() {		
		super.onDestroy();
		
		try {
			unregisterReceiver(killReceiver);
		} catch (Exception e) {}
	}

	private void switchMode(ContactMode contactMode) {		
		containerView = (ViewGroup) findViewById(ViewIds.CONTENT_CONTAINER);
		FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
		
		BaseContactFragment fr = null;
		
		// Modes without a case leave fr null.
		switch (contactMode) {
			case EDIT:
				if (isPhoneNumberMode) {
					fr = ContactEditFragment.newInstanceByPhone(phoneNumber);	
				}
				else {
					fr = ContactEditFragment.newInstanceByContactId(contactId);										
				}				
				break;
			case VIEW_NON_CONTACT:
				fr = ContactFragment2.newPhoneNumberFragment(phoneNumber);
				break;
			case VIEW:
			case VIEW_RESTRICTED:
				fr = ContactFragment2.newContactFragment(contactId, (contactMode == ContactMode.VIEW_RESTRICTED));
				break;	
			case VIEW_CALL_HISTORY:
				fr = ContactFragment2.newCallHistoryFragment(callHistory);
				break;
		}
		
		// The first fragment is added without animation; later switches replace it with enter and
		// exit animations.
		if (containerView.getChildCount() == 0) {
			trans.add(ViewIds.CONTENT_CONTAINER, fr);
		}
		else {
			trans.setCustomAnimations(AnimRes.ENTER_ANIM, AnimRes.EXIT_ANIM);
			trans.replace(ViewIds.CONTENT_CONTAINER, fr);
		}
		
		trans.commit();
		// mode changes only after the transaction is committed, so updateButtonVisibility sees the
		// new value.
		mode = contactMode;
		updateButtonVisibility(mode);					
	}

	private void updateButtonVisibility(ContactMode mode) {
		// Only VIEW and EDIT change visibility; other modes keep the controls as the layout
		// defines them.
		switch (mode) {
			case VIEW:
				views.editView.setVisibility(View.VISIBLE);
				views.cancelButton.setVisibility(View.INVISIBLE);
				views.saveButton.setVisibility(View.INVISIBLE);
				break;			
			case EDIT:
				views.editView.setVisibility(View.INVISIBLE);
				views.cancelButton.setVisibility(View.VISIBLE);
				views.saveButton.setVisibility(View.VISIBLE);
				break;
		}		
	}
	
	public ContactScreenViews getViews() {
		return views;
	}

	/**
	 * Returns the same object as getViews, typed as its binding interface.
	 */
	public ContactViewBinding getBinding() {
		return views;
	}

	/**
	 * Always returns to VIEW mode; force does not change that.
	 */
	public void resetToView(boolean force) {			
		switchMode(ContactMode.VIEW);		
	}

	/**
	 * The argument is taken as a contact id; phone mode is cleared so a later EDIT builds its
	 * fragment by id.
	 */
	public void showPhoneNumber(String dat) {
		isPhoneNumberMode = false;
		this.contactId = dat;
		switchMode(ContactMode.VIEW);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The listener sees every touch before normal dispatch but cannot consume it.
		if (touchListener != null) {
			touchListener.handleTouch(ev);
		}
		
		return super.dispatchTouchEvent(ev);
	}

	public void setTouchListener(OutsideTapDetector contactDetailsForm) {
		touchListener = contactDetailsForm;
	}

	public void setContactId(String id) {
		this.contactId = id;
	}	
}
