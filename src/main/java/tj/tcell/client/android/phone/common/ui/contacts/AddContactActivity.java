/*
 * Screen where the user types a phone number and turns it into a contact. Confirm runs
 * lookupTypedNumber, which shows a cancelable progress dialog, arms a 20-second timeout and starts
 * a buddy search; its callback's result is handed to onLookupResult. Depending on the record, the
 * user is asked to reuse an existing contact or add a new one, is sent straight to the contact
 * screen, or addNewContact runs. addNewContact either reuses a buddy's existing contact through
 * onNumberLookedUp, or creates a contact, registers the shared receiver and shows a progress
 * dialog. openEditor and onNumberLookedUp finish the flow: they close that dialog, unregister the
 * receiver, open the contact in EDIT mode and end this activity.
 */
package tj.tcell.client.android.phone.common.ui.contacts;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import tj.tcell.client.android.phone.common.ui.utils.BaseTopLevelActivity;

import unnamed.AddNewContactListener;
import unnamed.Buddy;
import unnamed.BuddyRecord;
import unnamed.CancelButtonListener;
import unnamed.MessageDialog;
import unnamed.ConfirmButtonListener;
import unnamed.Contact;
import unnamed.ContactDetail;
import unnamed.BuddyManager;
import unnamed.ContactManager2;
import unnamed.ContactMode;
import unnamed.LogFactory;
import unnamed.ExistingContactListener;
import unnamed.ImActionNames;
import unnamed.LayoutIds;
import unnamed.TitleMessageDialog;
import unnamed.LookupCallback;
import unnamed.LookupCancelListener;
import unnamed.LookupResultReceiver;
import unnamed.LookupTimeoutTask;
import unnamed.AppLog;
import unnamed.OkButtonListener;
import unnamed.RechargeTaskBase;
import unnamed.StringIds;
import unnamed.ViewIds;

public class AddContactActivity extends BaseTopLevelActivity {
	private EditText numberInput;
	private Button confirmButton;
	private Button cancelButton;
	private String initialNumber;
	private Contact contact;
	/**
	 * Read in onActivityResult for request code 1000, so it must hold a record before such a
	 * result comes back.
	 */
	public BuddyRecord pendingResult;
	private TitleMessageDialog progressDialog;
	
	/**
	 * Created during construction, so it posts to the main thread; it carries only timeoutTask,
	 * which is re-armed per lookup and removed in onDestroy.
	 */
	private Handler handler = new Handler();	
	/**
	 * One instance, registered in addNewContact and released through unregisterReceiverQuietly,
	 * which also tolerates it never having been registered.
	 */
	private BroadcastReceiver receiver = new LookupResultReceiver(this);
	/**
	 * Handle returned by BuddyManager.startSearch for the most recent lookup; public so the lookup
	 * helper classes can reach it.
	 */
	public RechargeTaskBase lookupRequest;
	private Runnable timeoutTask = new LookupTimeoutTask(this);
	
	/**
	 * Intent extra key whose string value pre-fills the number field.
	 */
	public static String phoneNumberExtra = "key.phone.number";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.ADD_CONTACT);
		
		numberInput = (EditText) findViewById(ViewIds.NUMBER_INPUT);
		confirmButton = (Button) findViewById(ViewIds.CONFIRM_BUTTON);
		cancelButton = (Button) findViewById(ViewIds.CANCEL_BUTTON);
		
		cancelButton.setOnClickListener(new CancelButtonListener(this));
		
		confirmButton.setOnClickListener(new ConfirmButtonListener(this));
		
		// Reads the extra only when a bundle exists; otherwise initialNumber stays null and the
		// field is left empty.
		if (getIntent() != null && getIntent().getExtras() != null) {
			initialNumber = getIntent().getStringExtra(phoneNumberExtra);
		}
		
		if (initialNumber != null) {
			numberInput.setText(initialNumber);
		}
	}
	
	/**
	 * Does nothing until addNewContact has set contact. The contact's name is passed as the
	 * "contactId" extra of the editor intent.
	 */
	public void openEditor() {
		if (contact != null) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			
			unregisterReceiverQuietly();
			
			startActivity(ViewContactActivity.contactIntent(this, ContactMode.EDIT, contact.getName()));
			finish();						
		}
	}
	
	/**
	 * The uri selects the buddy whose avatar and display name are copied onto the current contact.
	 * Does nothing while contact is null.
	 */
	public void onNumberLookedUp(String uri) {
		if (contact != null){
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			
			unregisterReceiverQuietly();
						
			// With no buddy for the uri, redrawRequired stays false and the editor opens on the
			// contact unchanged.
			Buddy buddy = BuddyManager.getBuddy(uri);
			boolean redrawRequired = false;
			
			if (buddy != null) {
				BuddyManager.linkBuddyToGroups(buddy, true);
				
				if (buddy.getAvatar() != null) {
					ContactManager2.saveContactPhoto(this, contact.getName(), buddy.getAvatar());
					redrawRequired = true;					
				}
				
				if (buddy.getProfile() != null && buddy.getProfile().getDisplayName() != null) {
					ContactManager2.updateContactName(this, contact.getName(), 
							buddy.getProfile().getDisplayName());
					redrawRequired = true;					
				}
			}
			
			// Runs only after a photo or name was written: the contact is fetched again by name
			// and the buddy is relinked to its groups.
			if (redrawRequired) {
				ContactManager2.fetchContactById(contact.getName());
				BuddyManager.linkBuddyToGroups(buddy, true);				
			}
										
			startActivity(ViewContactActivity.contactIntent(this, ContactMode.EDIT, contact.getName()));
			finish();	
		}
		
	}

	public void lookupTypedNumber() {
		String number = numberInput.getText().toString();
		// An empty field starts no dialog, timer or search.
		if (number == null || number.length() == 0) {
			// do nothing
		} 
		else {
			TitleMessageDialog cancelDialog = new TitleMessageDialog(this, "", getString(StringIds.PROGRESS_MESSAGE));
			cancelDialog.setCancelable(true);
			cancelDialog.setOnCancelListener(new LookupCancelListener(this));
			cancelDialog.show();
			
			// Removing first keeps only one timeout pending, so a second confirm restarts the
			// 20-second window rather than adding a second timer.
			handler.removeCallbacks(timeoutTask);
			handler.postDelayed(timeoutTask, 20000);
			
			// The dialog is passed to the callback, not stored in progressDialog, so openEditor
			// and onNumberLookedUp do not dismiss it.
			this.lookupRequest = BuddyManager.startSearch(number, 
					new LookupCallback(this, cancelDialog));						
		}
	}
		
	/**
	 * Acts only on an available record with priority 200; any other result, including null, is
	 * ignored. A visible record asks the user first. A hidden record opens the contact view when
	 * its URI equals the user's own profile URI, and is otherwise added directly.
	 */
	public void onLookupResult(BuddyRecord rec) {
		if (rec != null && rec.isAvailable()) {
			if (rec.getPriority() == 200) {
				if (!rec.isHidden()) {
					showConfirmDialog(rec);
				} else {
					if (BuddyManager.myProfile != null && 
							BuddyManager.myProfile.getUri().equals(rec.getUri())) {
						
						openContactView(rec.getName());
					}
					else {
						addNewContact(rec);
					}
				}							
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any result for request code 1000 opens the contact view for pendingResult's name,
		// whatever resultCode is.
		if (requestCode == 1000) {
			openContactView(pendingResult.getName());
		}
	}
	
	private void showConfirmDialog(BuddyRecord rec) {		
		// The "{number}" placeholder in the template is replaced with the record's name, so a
		// template "Add {number}?" and name "12345" give "Add 12345?".
		String msg = getString(StringIds.CONFIRM_ADD_NUMBER_MESSAGE).replace("{number}", rec.getName());
		MessageDialog dialog = new MessageDialog(this, "", msg);								
		dialog.addButton(getString(StringIds.EXISTING_CONTACT_BUTTON)).setOnClickListener(
						new ExistingContactListener(this, rec, dialog));
		dialog.addButton(getString(StringIds.ADD_NEW_BUTTON)).setOnClickListener(
						new AddNewContactListener(this, rec));		
		dialog.show();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the pending timeout so it cannot fire against a destroyed activity.
		handler.removeCallbacks(timeoutTask);
		unregisterReceiverQuietly();
		hideKeyboard();		
	}
	
	@Override
	protected void onResume() {
		super.onResume(); 
		AppLog.logScreen(this);
	}
	
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Hiding needs a window token, so nothing happens when no view has focus.
		if (getWindow().getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);	
		}
	}

	private void unregisterReceiverQuietly() {
		try {
			// unregisterReceiver throws when the receiver is not registered; that exception is
			// swallowed so this can be called from several paths.
			unregisterReceiver(receiver);
		} catch (Exception e) {			
		}
	}

	/**
	 * Builds a one-number detail list with type id 2 from the record's name, then checks whether
	 * that number is already a buddy.
	 */
	public void addNewContact(BuddyRecord brec) {
		String name = brec.getName();
		
		List<ContactDetail> numbers = new ArrayList<ContactDetail>();
		ContactDetail detail = new ContactDetail();
		detail.setNumber(brec.getName());
		detail.setNumberTypeId(2);
		numbers.add(detail);
		
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		
		boolean alreadyBuddy = false;
		String buddyUri = null;
		
		ArrayList<Buddy> buddies = BuddyManager.searchBuddies(brec.getName());
		if (buddies != null && buddies.size() > 0) {
			LogFactory.log("Already has as buddy!!");
			// When several buddies match, the last one that has a contact decides contact and
			// buddyUri.
			for (Buddy b: buddies) {
				if (b.getContact() != null) {
					contact = b.getContact();
					buddyUri = b.getUri();
					alreadyBuddy = true;
				}
			}
		}
		
		// Known buddy: that buddy's contact is reused and the editor opens at once, with no
		// contact created and no receiver registered.
		if (alreadyBuddy) {
			onNumberLookedUp(buddyUri);
		}
		else {
			// New contact: it is created, then reloaded by its id, before the receiver starts
			// listening for buddy profile, avatar, add and add-failed broadcasts.
			String contactId = ContactManager2.createContact(this, name, numbers, null);
			this.contact = ContactManager2.fetchContactById(contactId);
			
			IntentFilter filter = new IntentFilter();			
			filter.addAction(BuddyManager.BUDDY_PROFILE_AND_AVATAR_RECEIVED_ACTION);
			filter.addAction(BuddyManager.BUDDY_PROFILE_UPDATED_ACTION);			
			filter.addAction(BuddyManager.BUDDY_ADDED_ACTION);
			filter.addAction(ImActionNames.buddyAvatarUpdatedAction);
			filter.addAction(ImActionNames.buddyAvatarsDownloadedAction);
			
			filter.addAction(BuddyManager.BUDDY_ADD_FAILED_ACTION);
					
			registerReceiver(receiver, filter);							
									
			// Replaces progressDialog; openEditor or onNumberLookedUp dismisses this one.
			progressDialog = new TitleMessageDialog(this, "", getString(StringIds.PROGRESS_MESSAGE));
			progressDialog.setCancelable(true);
			progressDialog.show();
		}
		
	}
	
	public void showErrorDialog() {
		// The OK button's handling lives in OkButtonListener.
		MessageDialog dialog = new MessageDialog(this, "", getString(StringIds.ERROR_MESSAGE));								
		dialog.addButton(getString(StringIds.OK_BUTTON)).setOnClickListener(new OkButtonListener(this));				
		dialog.show();				
	}
	
	/**
	 * Opens the contact screen in EDIT mode keyed by phone number rather than contact id, then
	 * finishes.
	 */
	private void openContactView(String number) {
		startActivity(ViewContactActivity.phoneNumberIntent(this, ContactMode.EDIT, number));
		finish();		
	}	
	
	
}
