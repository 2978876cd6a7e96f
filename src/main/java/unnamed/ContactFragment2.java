/*
 * Shows one of three things, chosen by a mode stored in the fragment arguments: a stored contact,
 * a bare phone number, or a call history group. The static factories build those arguments,
 * onCreate resolves the contact from them, and onCreateView binds each button to a listener class
 * that calls back into the protected action methods. The call, chat and SMS actions share one
 * pattern: no numbers does nothing, one number acts at once, and several open showChoiceDialog,
 * whose callback indexes back into the same list. A ContactReceiver is registered in onStart and
 * removed in onStop, and it forwards presence, registration and lookup broadcasts into this
 * fragment. onResume redraws the whole view through refreshViews.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import tj.tcell.client.android.phone.common.ui.contacts.AddContactActivity;
import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;
import tj.tcell.client.android.phone.common.ui.userprofile.ShowProfilePicture;

public class ContactFragment2 extends BaseContactFragment {
	
	/** The adapter filling the ListView.*/
	private ContactListAdapter listAdapter;
	/** The current mode. */
	private ContactViewMode viewMode;
	/** The current contact. */
	private Contact contact;
	/** The current call history data. */
	private CallHistoryEntry callHistory;
	/** The parent activity. */
	private Activity activity;
	/** Image view holding the photo. */
	private ImageView photoView;
	/**
	 * Shows the first buddy's mood message, not a number; see updatePhoneNumber.
	 */
	private TextView phoneView;
	/** The name view. */
	private TextView nameView;
	/** The main action button. */
	private Button callButton;
	/**
	 * Enabled only while registration is fully complete, like the call and video buttons.
	 */
	private Button profileButton;
	private Button videoCallButton;
	/** The add button. */
	private Button addButton;
	/**
	 * Set by startLookup and cleared only by finishLookup once matching numbers exist; while true,
	 * the lookup broadcasts act on pendingTimer.
	 */
	protected boolean loading;
	/**
	 * Key into ContactManager2 for every number, photo and chat lookup; it stays null in the
	 * number-only mode and whenever no contact was found.
	 */
	private String contactId;
	/**
	 * Set only in VIEW_NON_PHONE_CONTACT mode; refreshViews finishes the activity if it is null.
	 */
	private String phoneNumber;

	/**
	 * Cancelled by cancelPendingTimer and finishLookup, and only while loading is true.
	 */
	TitleMessageDialog pendingTimer;

	/**
	 * Started by startLookup and cancelled in onPause.
	 */
	LookupTask loadTask;
	/**
	 * Created on first use by getTimeFormat.
	 */
	private SimpleDateFormat timeFormat;
	private Button messageButton;
	private ListView historyListView;
	private ListView contactListView;
	private View actionView;

	/**
	 * Forwards broadcasts to this fragment; one instance is registered and unregistered across
	 * onStart and onStop.
	 */
	private BroadcastReceiver receiver = new ContactReceiver(this);
	
	/**
	 * viewMode stays null until onCreate reads it from the arguments, so no view code may run
	 * before onCreate.
	 */
	public ContactFragment2() {
		viewMode = null;
	}
	/** The fragment is created to show/callback the contact specified by its contact Id.
	 * @param contactId the contact's id
	 * @param threadDesign whether to use the restricted contact view
	 * @return the fragment
	 */
	public static BaseContactFragment newContactFragment(String contactId, boolean threadDesign) {
		// threadDesign picks the restricted mode, which hides the action panel and the add,
		// profile and message rows.
		Bundle args = new Bundle();
		args.putString("contactId", contactId);
		args.putSerializable("view_contact_fragment_mode", threadDesign ? ContactViewMode.VIEW_CONTACT_RESTRICTED : ContactViewMode.VIEW_CONTACT);
		
		BaseContactFragment frag = new ContactFragment2();
		frag.setArguments(args);
		return frag;
	}
	/** Display a contact fragment which is not associated with an existing contact.
	 * @param number the number to display
	 * @return the fragment
	 */
	public static BaseContactFragment newPhoneNumberFragment(String number) {
		// No contact id is stored, so every number-based action uses this raw number.
		Bundle args = new Bundle();
		args.putString("phone_number", number);
		args.putSerializable("view_contact_fragment_mode", ContactViewMode.VIEW_NON_PHONE_CONTACT);
		
		BaseContactFragment frag = new ContactFragment2();
		frag.setArguments(args);
		return frag;
		
	}
	
	/** The fragment is created to show/callback the call history specified. 
	 * @param callHistory the call history to display 
	 * @return the fragment
	 */
	public static BaseContactFragment newCallHistoryFragment(CallHistoryEntry callHistory) {
		// The entry is stored as a Serializable and read back in onCreate.
		Bundle args = new Bundle();
		args.putSerializable("view_contact_fragment_mode", ContactViewMode.VIEW_CALL_HISTORY);
		args.putSerializable("view_call_history_data", callHistory);
		
		BaseContactFragment frag = new ContactFragment2();
		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A fragment built without a mode fails here at once instead of failing later inside the
		// mode switches.
		ContactViewMode m = (ContactViewMode)getArguments().getSerializable("view_contact_fragment_mode");
		if (m == null) {
			throw new IllegalStateException("Mandatory parameter mode missing");
		}
		viewMode = m;
		
		switch (viewMode) {
		case VIEW_CALL_HISTORY:
			callHistory = (CallHistoryEntry)getArguments().getSerializable("view_call_history_data");
			if (callHistory == null) {
				throw new IllegalStateException("Mandatory argument call history data missing");
			}
			// The history entry's name is used as a phone number for the contact search; when no
			// contact matches, the fragment shows the raw history name instead.
			Contact contact = ContactManager2.findContactByNumber(callHistory.getName());
			if (contact == null) {
				LogFactory.log("Contact null");
			} else {
				this.contact = contact;
				this.contactId = contact.getId(); 
				LogFactory.log("Contact found: " + contact.getDisplayName() + " - " + contact.getId());
			}
			break;
		case VIEW_CONTACT_RESTRICTED:
		case VIEW_CONTACT:
			// The contact stays null if the id is missing or not in contactsById, and refreshViews
			// then finishes the activity.
			contactId = getArguments().getString("contactId");
			if (contactId != null) {
				this.contact = ContactManager2.contactsById.get(contactId);
			}
			break;
		case VIEW_NON_PHONE_CONTACT:
			phoneNumber = getArguments().getString("phone_number");
			if (phoneNumber == null) {
			}
			break;
		}
		
		// Runs for every mode, including a null contact; if it throws, contact keeps the value set
		// above.
		try {
			contact = ContactManager2.linkContactToBuddies(contact);
		} catch (Exception e) {
			e.printStackTrace();
		}

		
	}
	@Override
	public void onStart() {
		super.onStart();
		registerReceivers();
		
		// Presence is subscribed only for the first entry of a contact with a known number type,
		// which is the same entry updateStatusText reads.
		if (contact != null) {
			if (contact.hasKnownNumberType()) {
				Buddy b = contact.getEntryAt(0);
				if (b != null) {
					BuddyManager.subscribePresence(b.getUri());
				}
			}
		}

	}
	
	private void registerReceivers() {
		// Each action here has a branch in ContactReceiver.onReceive.
		IntentFilter filter = new IntentFilter();
		filter.addAction(BuddyManager.BLACK_LIST_UPDATE_FAILED_ACTION);
		filter.addAction(BuddyManager.BLACK_LIST_UPDATED_ACTION);
		filter.addAction(BuddyManager.BUDDY_ADDED_ACTION);
		filter.addAction(BuddyManager.BUDDY_STATUS_CHANGED_ACTION);
		filter.addAction(RegistrationManager.interactionStateChangeAction);
		
		// The receiver is registered in onStart and removed in onStop.
		getActivity().registerReceiver(receiver, filter);
		
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Passing true lets the running lookup be interrupted; loading is not reset here.
		if (loadTask != null) {
			loadTask.cancel(true);
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		unregisterReceivers();
	}
	
	private void unregisterReceivers() {
		// Unregistering a receiver that is not registered throws IllegalArgumentException, which
		// is swallowed here.
		try {
			getActivity().unregisterReceiver(receiver);
		} catch (Exception e) {
			// ignored
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// All views must be found before updateLayoutForMode runs, because it changes their
		// visibility.
		View root = inflater.inflate(LayoutIds.contactFragment, container, false);
		
		
		actionView = root.findViewById(ViewIds.actionPanel);
		
		profileButton = (Button) actionView.findViewById(ViewIds.profileButton);
		profileButton.setOnClickListener(new ProfileClickListener(this));
		
		callButton = (Button)actionView.findViewById(ViewIds.callButton);
		callButton.setOnClickListener(new CallButtonClickListener(this));
		
		videoCallButton = (Button) actionView.findViewById(ViewIds.videoCallButton);
		videoCallButton.setOnClickListener(new AddContactClickListener(this));
				
		historyListView = (ListView)root.findViewById(ViewIds.historyList);
		
		addButton = (Button)actionView.findViewById(ViewIds.addButton);
		addButton.setOnClickListener(new HistoryClickListener(this));
		
		messageButton = (Button)actionView.findViewById(ViewIds.messageButton);
		messageButton.setOnClickListener(new ChatButtonClickListener(this));
		
		nameView = (TextView)root.findViewById(ViewIds.nameText);
		phoneView = (TextView)root.findViewById(ViewIds.phoneText);
		contactListView = (ListView)root.findViewById(ViewIds.contactList);
		
		photoView = (ImageView)root.findViewById(ViewIds.photoImage);
		photoView.setOnClickListener(new PhotoClickListener(this));
		updateLayoutForMode();
		
		return root;
	}
	protected void openProfilePicture() {
		// Works only if the photo drawable is a BitmapDrawable; the bitmap reaches
		// ShowProfilePicture through its static field, not through the intent.
		Bitmap bm = ((BitmapDrawable)photoView.getDrawable()).getBitmap();
		ShowProfilePicture.profileBitmap = bm;
		Intent profileIntent = new Intent(activity, ShowProfilePicture.class);
		startActivity(profileIntent);
	}	
	@Override
	public void onResume() {
		super.onResume();
		
		// refreshViews may finish the activity, but the text size and button state are still
		// applied afterwards.
		refreshViews();
		applyLocaleTextSize();
		
		setRegistrationButtonsEnabled(RegistrationManager.getRegistrationStatus());
	}
	
	private void applyLocaleTextSize() {
		// Only the ru and tj language settings shrink the button text to 12; other languages keep
		// the layout size.
		String lang = AppConfig.appLanguage2.toLowerCase();
		if (lang.equals("ru") || lang.equals("tj")) {
			if (profileButton != null) {
				profileButton.setTextSize(12f);
			}
			if (callButton != null) {
				callButton.setTextSize(12f);
			}
			if (videoCallButton != null) {
				videoCallButton.setTextSize(12f);
			}
			if (addButton != null) {
				addButton.setTextSize(12f);
			}
			if (messageButton != null) {
				messageButton.setTextSize(12f);
			}
		}
	}	
	protected void addContact() {
		// Only the number and call history modes yield a phone; in the contact modes phone stays
		// null and nothing starts.
		String phone = null;
		if (viewMode == ContactViewMode.VIEW_NON_PHONE_CONTACT) {
			phone = Utils.stripPhoneFormatting(phoneNumber);

		} else if (viewMode == ContactViewMode.VIEW_CALL_HISTORY) {
			phone = Utils.stripPhoneFormatting(callHistory.getName());
			
		}

		if (phone != null) {
			Intent i = new Intent(getActivity(), AddContactActivity.class);
			i.putExtra(AddContactActivity.phoneNumberExtra, phone);
			startActivity(i);
		}
	}
	protected void openChat() {
		
		// Zero numbers does nothing; one opens the chat at once; several open a dialog, but only
		// while the activity is still alive.
		final ArrayList<ContactDetail> connected = ContactManager2.getConnectedNumbers(contactId);
		
		if (connected.size() == 0) {
			
		} else if (connected.size() == 1) {
			Buddy b = connected.get(0).getEntry();
			if (b != null) {
				openChatFor(b);
			}
		} else if (connected.size() > 1 && getActivity() != null && !getActivity().isFinishing()) {
			// The dialog rows come from getDisplayNumbers, while the callback gets the connected
			// list, so both must list numbers in the same order for a row index to pick the right
			// entry.
			showCallNumberChoice();
		}
	}

	void openChatFor(Buddy b) {
		Intent i = new Intent(getActivity(), IMActivity.class);
		// The id is stripped of formatting before it is passed to IMActivity.
		i.putExtra("contactId", new StringBuffer(Utils.stripPhoneFormatting(b.getContactId())).toString());
		// CLEAR_TOP reuses an IMActivity that is already on the stack and finishes any activities
		// above it.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);

		
	}
	/** Confirm the number for chat. */
	private void showCallNumberChoice() {
		final ArrayList<ContactDetail> connected = ContactManager2.getConnectedNumbers(contactId);
		
		showChoiceDialog(getString(StringIds.connectedNumberChoiceTitle), "", ContactManager2.getDisplayNumbers(contactId), new CallNumberChoiceCallback(
				this, connected));
	}
	
	/**
	 * Opens the SMS composer with preset text for a single number, or a number choice dialog when
	 * there are several.
	 */
	protected void dialContact() {
		final ArrayList<String> numbers = ContactManager2.getContactNumbers(contactId);
		if (numbers.size() == 0) {
			
		} else if (numbers.size() == 1) {
			String number = numbers.get(0);
			Utils.openSmsComposer(getActivity(), number, getResources().getString(StringIds.smsComposerText));
		} else if (numbers.size() > 1 && getActivity() != null && !getActivity().isFinishing()) {
			showChatNumberChoice();
		}
	}
	
	private void showChatNumberChoice() {
		String title = getString(StringIds.smsNumberChoiceTitle);	
		ArrayList<String> metContacts = ContactManager2.getContactNumbers(contactId);		
		showChoiceDialog(title, "", metContacts, new ChatNumberChoiceCallback(this, metContacts));
	}

	private void showChoiceDialog(String title, String message, List<String> numbers, ResultCallback callback) {
		// Each dialog row position becomes the Integer index that the callback uses on its own
		// list, through DialogItemClickListener.
		String[] nums = numbers.toArray(new String[numbers.size()]);
		
		MessageDialog dlg = new MessageDialog(getActivity(), title, message);
		dlg.addDismissButton(getString(StringIds.dismissButtonLabel));
		dlg.setCancelable(true);
		dlg.addList(nums).setOnItemClickListener(new DialogItemClickListener(this, callback, dlg));
		dlg.show();
	}

	
	/**
	 * Numbers come from the first source that applies: the contact's numbers, then the raw number,
	 * then the history name, so in history mode a matched contact's numbers replace the history
	 * number.
	 */
	protected void startCall() {
		
		ArrayList<String> numbers = new ArrayList<String>();

		if (contact != null) {
			numbers.addAll(ContactManager2.getContactNumbers(contactId));
		} else if (viewMode == ContactViewMode.VIEW_NON_PHONE_CONTACT) {
			numbers.add(phoneNumber);
		} else if (viewMode == ContactViewMode.VIEW_CALL_HISTORY) {
			numbers.add(callHistory.getName());
		}
		
		// A lost data connection is checked first, so it takes priority over every number count.
		if (CallManager.isDataDisconnected()) {
			showNoRegistrationDialog();
		}
		else if (numbers.size() == 0) {
			
		} else if (numbers.size() == 1) {
			String number = numbers.get(0);
			// Formatting is stripped before the SIP URI is built; CallChoiceCallback builds its
			// URI without stripping.
			number = Utils.buildSipUri(Utils.stripPhoneFormatting(number));
			placeCall(number, true);
		} else if (numbers.size() > 1 && getActivity() != null && !getActivity().isFinishing()) {
			// Only a contact can have several numbers here, because the other sources add one
			// number each; the dialog fetches the contact's numbers again.
			showCallChoiceDialog();
		}
		
	}
	/** Show a dialog about the network disconnection. */
	private void showNoRegistrationDialog() {
		
		String text = getString(StringIds.noRegistrationMessage);
		MessageDialog dlg = new MessageDialog(getActivity(), text);
		dlg.show();
		
	}
	
	private void showCallChoiceDialog() {
		String title = getString(StringIds.callNumberChoiceTitle);
		
		ArrayList<String> metContacts = ContactManager2.getContactNumbers(contactId);
		showChoiceDialog(title, "", metContacts, new CallChoiceCallback(this, metContacts));
	}

	protected void startChat() {
		
		if (CallManager.isDataDisconnected()) {
			showNoRegistrationDialog();
		} else {
			if (contact != null) {
				// Numbers that match buddies decide the flow: none shows the unregistered dialog,
				// one places a non-voice call, several open a choice dialog.
				final ArrayList<ContactDetail> connected = ContactManager2.getMatchingNumbers(contactId);
				
				if (connected.size() == 0) {
					showUnregisteredDialog();
				} else if (connected.size() == 1) {
					Buddy b = connected.get(0).getEntry();
					if (b != null) {
						placeCall(Utils.stripPhoneFormatting(b.getContactId()), false);
					}
				} else if (connected.size() > 1 && getActivity() != null && !getActivity().isFinishing()) {
					showChatChoiceDialog();
				}
			} else if (viewMode == ContactViewMode.VIEW_NON_PHONE_CONTACT) {
				// Without a contact, the raw number or history name is passed through unstripped.
				placeCall(phoneNumber, false);
			} else if (viewMode == ContactViewMode.VIEW_CALL_HISTORY) {
				placeCall(callHistory.getName(), false);
			}
		}
	}
	
	private void showChatChoiceDialog() {
		// The callback indexes this connected list by the row shown from getDisplayNumbers.
		final ArrayList<ContactDetail> connected = ContactManager2.getConnectedNumbers(contactId);
		
		String title = getString(StringIds.chatChoiceTitle);

		
		showChoiceDialog(title, "", ContactManager2.getDisplayNumbers(contactId), new ChatChoiceCallback(this, connected));
	}
	
	/**
	 * Only cancels the timer; loading stays true, so a later update broadcast can still finish the
	 * lookup.
	 */
	final void cancelPendingTimer() {
		if (loading) {
			if (pendingTimer != null) {
				pendingTimer.cancel();
			}
		}

	}
	
	/**
	 * Runs on the update broadcast: if matching numbers now exist, loading is cleared first so
	 * startChat cannot loop back here, and the chat is retried. If there are still none, loading
	 * stays true and nothing is shown.
	 */
	final void finishLookup() {
		if (loading) {
			if (pendingTimer != null) {
				pendingTimer.cancel();
			}
			final ArrayList<ContactDetail> connected = ContactManager2.getMatchingNumbers(contactId);
			
			if (connected.size() != 0) {
				loading = false;
				startChat();
			}
		}
	}
	
	private void showUnregisteredDialog() {
		final String tmpl = getString(StringIds.unregisteredContactTemplate);
		// Without a contact, the part of the id before the first "@" is shown; for example
		// "user@host" becomes "user".
		String first = null;
		if (contact != null) {
			first = contact.getDisplayName();
		} else {
			String tus = contactId;
			if (tus.contains("@")) {
				tus = tus.split("@")[0];
			}
			first = tus;
		}

		// The same name fills all three placeholders of the template, and the result is parsed as
		// HTML.
		Spanned spanned = Html.fromHtml(String.format(tmpl, first, first, first));
		
		final Dialog d = new MessageDialog(getActivity(), AppConfig.appTitle, spanned);
		((MessageDialog)d).addButton(getString(StringIds.unregisteredConfirmLabel)).setOnClickListener(new DismissDialogThenCallbackClick(this, d));
		((MessageDialog)d).addButton(getString(StringIds.unregisteredCancelLabel)).setOnClickListener(new DismissDialogClick(this, d));
		d.show();
	}

	final void startLookup() {
		// Set before the task starts, so broadcasts that arrive during the lookup find loading
		// true.
		loading = true;
		loadTask = new ContactLookupTask(this, false, contact);
		loadTask.execute();
	}
	
	/**
	 * Each mode either sets the name or finishes the activity and returns, so the list, status,
	 * photo and history steps below never see a missing contact in the contact modes.
	 */
	private void refreshViews() {
		updateLayoutForMode();
		
		if (viewMode == ContactViewMode.VIEW_CALL_HISTORY) {
			if (contact != null ) {
				nameView.setText(contact.getDisplayName());
			} else {
				nameView.setText(callHistory.getName());
			}
			
			
		} else
		if (viewMode == ContactViewMode.VIEW_NON_PHONE_CONTACT) {
			if (phoneNumber != null) {
				nameView.setText(phoneNumber);
			} else {
				getActivity().finish();
				return;
			}
		} else {
			if (contact != null) {
				nameView.setText(contact.getDisplayName());
			} else {
				getActivity().finish();
				return;
			}
		}
		
		// updateContactList relies on the early return above, because in the contact modes it
		// reads contact without a null check.
		updateContactList();
		updateStatusText();
		updatePhoneNumber();
		
		loadPhoto();
		loadCallHistory();
	}
	
	private void loadCallHistory() {
		if (viewMode != ContactViewMode.VIEW_CALL_HISTORY) {
			historyListView.setVisibility(View.GONE);
		} else {
			// update call history
			try {
				// The history is reloaded, and callHistory is replaced by a fresh entry from the
				// group with the same number and group id; the last such group wins. On any
				// exception the old entry is kept.
				CallHistoryManager.reloadCallHistory(new boolean[] { true });
				
				for (CallGroup cg : CallHistoryManager.groups) {
					if (cg.getNumber().equals(callHistory.getName()) && cg.getCallId() == callHistory.getGroupId()) {
						callHistory = new CallHistoryEntry(cg.getCallId(), cg.getNumber(), cg.getName(), cg.getCalls());
					}
				}
				
			} catch (Exception ex) {
				// ignored
			}
			
			CallLogAdapter historyAdapter = new CallLogAdapter(this, callHistory.getMembers());

			historyListView.setAdapter(historyAdapter);
			historyAdapter.notifyDataSetChanged();
			historyListView.setVisibility(View.VISIBLE);
		}

	}
	/**
	 * Hides the view when the contact has no known number type or its first buddy has no mood
	 * message; with no contact the view is left unchanged.
	 */
	private void updatePhoneNumber() {
		if (contact != null) {
			if (!contact.hasKnownNumberType()) {
				phoneView.setVisibility(View.GONE);
			} else {
				String info = null;
				Buddy b = contact.getEntryAt(0);
				if (b != null) {
					if (b.getProfile() != null) {
						info = b.getProfile().getMoodMessage();
					}
				}
				if (info == null) {
					phoneView.setVisibility(View.GONE);
				} else {
					phoneView.setText(info);
					phoneView.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	/** Update the status text for my associated contact. */
	final void updateStatusText() {
		// Online status text wins; otherwise a relative "last seen" time if one was recorded;
		// otherwise the plain offline text. A contact with no known number type gets a hidden,
		// empty status view.
		if (contact != null) {
			String text = null;
			if (contact.hasKnownNumberType()) {
				Buddy b = contact.getEntryAt(0);
				if (b != null) {
					if (b.getStatus() != null && b.getStatus() != BuddyStatus.OFFLINE) {
						text = BuddyManager.presenceToText(b.getStatus());
					} else
					if (b.getLastUpdateTime() != 0) {
						String lastSeen = getString(StringIds.lastSeenLabel);
						lastSeen += ": " + Utils.formatRelativeTime(b.getLastUpdateTime());
						text = lastSeen;
					} else {
						text = BuddyManager.presenceToText(BuddyStatus.OFFLINE);
					}
				}
			}
			TextView statusView = getContactActivity().getBinding().statusView;
			if (text == null) {
				statusView.setText("");
				statusView.setVisibility(View.GONE);
			} else {
				statusView.setText(text);
				statusView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/** Update the contact list control. */
	private void updateContactList() {
		// History mode shows one row, the contact's entry matching the history number or a built
		// entry when none matches; the contact modes list every number of the contact.
		if (viewMode == ContactViewMode.VIEW_NON_PHONE_CONTACT) {
			contactListView.setVisibility(View.INVISIBLE);
		} else 
		if (viewMode == ContactViewMode.VIEW_CALL_HISTORY) {
			if (contact != null) {
				ContactDetail pc = findMatchingNumber(contact, callHistory.getName());
				if (pc == null) {
					pc = createCallHistoryEntry(callHistory.getName());
				}
				List<ContactDetail> phones = Arrays.asList(pc);
				setupContactList(phones);
			} else {
				contactListView.setVisibility(View.INVISIBLE);
			}
		} else {
			setupContactList(contact.getPhoneNumbers());
		}
	}

	/**
	 * Builds a detail with only the number and a fixed type id, for a history number the contact
	 * does not hold.
	 */
	private ContactDetail createCallHistoryEntry(String name) {
		ContactDetail r = new ContactDetail();
		r.setNumber(name);
		
		r.setNumberTypeId(2);
		
		return r;
	}
	
	private ContactDetail findMatchingNumber(Contact contact2,
			String name) {
		ContactDetail result = null;
		for (ContactDetail pc : contact2.getPhoneNumbers()) {
			// The match is exact but ignores case; numbers that are null are skipped, and the
			// first match wins.
			if (pc.getNumber() != null && pc.getNumber().equalsIgnoreCase(name)) {
				result = pc;
				break;
			}
		}
		return result;
	}
	
	private void setupContactList(List<ContactDetail> contactList) {
		Resources res = getResources();
		// The list height is row height times the smaller of the resource row limit and the entry
		// count; for example a limit of 3, 5 numbers and 48px rows give 144px, and an empty list
		// gets height 0.
		int lines = res.getInteger(ResIds.secondaryId);
		if (contactList.size() < lines) {
			lines = contactList.size();
		}
		float height = res.getDimension(DimenRes.contactRowHeight) * lines;
		ViewGroup.LayoutParams params = contactListView.getLayoutParams();
		params.height = (int)height;
		contactListView.setLayoutParams(params);
		
		listAdapter = new ContactListAdapter(this, contactList);
		contactListView.setAdapter(listAdapter);
	}
	
	private void updateLayoutForMode() {
		// Button visibility is set first, then each mode hides the rows it does not use.
		updateActionButtons();
		switch (viewMode) {
		case VIEW_CALL_HISTORY: {
			ContactViewBinding binding = getContactActivity().getBinding();
			
			binding.addRow.setVisibility(View.GONE);
			binding.profileRow.setVisibility(View.GONE);
			binding.messageRow.setVisibility(View.GONE);
			
			binding.titleView.setText(getText(StringIds.callHistoryTitle));
			// Locales other than en, ru and tj keep the title size from the layout.
			String locale = Utils.getSavedLanguage();
			if (locale.equalsIgnoreCase("en")) {
				binding.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			} else 
			if (locale.equalsIgnoreCase("ru")) {
				binding.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			} else 
			if (locale.equalsIgnoreCase("tj")) {
				binding.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			}
			
			if (contact != null) {
				if (contact.hasKnownNumberType()) {
					phoneView.setVisibility(View.VISIBLE);
				} else {
					phoneView.setVisibility(View.GONE);
				}
			} else {
				phoneView.setVisibility(View.GONE);
			}
			historyListView.setVisibility(View.VISIBLE);
			
		} break;
		case VIEW_NON_PHONE_CONTACT: {
			ContactViewBinding binding = getContactActivity().getBinding();
			binding.addRow.setVisibility(View.GONE);
			binding.profileRow.setVisibility(View.GONE);
			binding.messageRow.setVisibility(View.GONE);
			phoneView.setVisibility(View.GONE);
			historyListView.setVisibility(View.GONE);
			
		} break;
		case VIEW_CONTACT: {
			
			// This mode only ever shows the phone view here; hiding it is left to
			// updatePhoneNumber.
			if (contact != null) {
				if (contact.hasKnownNumberType()) {
					phoneView.setVisibility(View.VISIBLE);
				}
			}
			historyListView.setVisibility(View.GONE);
		} break;
		case VIEW_CONTACT_RESTRICTED:
			if (contact != null) {
				if (contact.hasKnownNumberType()) {
					phoneView.setVisibility(View.VISIBLE);
				} else {
					phoneView.setVisibility(View.GONE);
				}
			} else {
				phoneView.setVisibility(View.GONE);
			}
			ContactViewBinding binding = getContactActivity().getBinding();
			
			binding.addRow.setVisibility(View.GONE);
			binding.profileRow.setVisibility(View.GONE);
			binding.messageRow.setVisibility(View.GONE);
			historyListView.setVisibility(View.GONE);
			break;
		}
	}
	private void updateActionButtons() {
		// Every button is hidden first, and then only the ones for the current case are shown
		// again. A contact gets the call button plus either video and profile, for a known number
		// type, or add. With no contact, call and message are shown, and video is added in number
		// mode or when the first history record's call state equals 1.
		if (viewMode == ContactViewMode.VIEW_CONTACT_RESTRICTED) {
			actionView.setVisibility(View.INVISIBLE);
		} else {
			actionView.setVisibility(View.VISIBLE);
			videoCallButton.setVisibility(View.GONE);
			profileButton.setVisibility(View.GONE);
			callButton.setVisibility(View.GONE);
			messageButton.setVisibility(View.GONE);
			addButton.setVisibility(View.GONE);
			
			
			if (contact != null) {
				callButton.setVisibility(View.VISIBLE);
				if (contact.hasKnownNumberType()) {
					videoCallButton.setVisibility(View.VISIBLE);
					profileButton.setVisibility(View.VISIBLE);
				} else {
					addButton.setVisibility(View.VISIBLE);
				}
			} else {
				callButton.setVisibility(View.VISIBLE);
				messageButton.setVisibility(View.VISIBLE);
				if (viewMode == ContactViewMode.VIEW_NON_PHONE_CONTACT) {
					videoCallButton.setVisibility(View.VISIBLE);
				}
				if (callHistory != null) {
					List<CallRecord> members = callHistory.getMembers();
					if (members != null && members.size() > 0) {
						CallRecord first = members.get(0);
						boolean active = first.getCallState() == 1;
						
						if (active) {
							videoCallButton.setVisibility(View.VISIBLE);
						}
					}
				}
				
			}
		}
	}
	private void loadPhoto() {
		boolean found = false;

		if (contact != null) {
			// The photo is picked in this order: the first buddy avatar among the contact's
			// numbers, then the contact's stored avatar, then the address book photo, then the
			// default picture. With no contact the photo view is left unchanged.
			Contact first = ContactManager2.contactsById.get(contactId);
			if (first != null) {
				if (first.hasKnownNumberType()) {
					// check any connected for photo
					for (ContactDetail pc : first.getPhoneNumbers()) {
						if (pc.getEntry() != null && pc.getEntry().getAvatar() != null) {
							photoView.setImageBitmap(pc.getEntry().getAvatar());
							found = true;
							break;
						}
					}
				}
				if (!found) {
					Bitmap lastKnown = first.getAvatar();
					if (lastKnown == null) {
						// reload from the address book
						Uri inertUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(first.getId()));
						lastKnown = ContactManager2.loadPhotosForUri(inertUri);
					}
					if (lastKnown != null) {
						photoView.setImageBitmap(lastKnown);
						found = true;
					}
				}
			}
			if (!found) {
				photoView.setImageResource(DrawableRes.defaultPhoto);
			}
		}
	}
	/**
	 * If the digits 992 start at index 0 or 1, everything up to the end of them gets
	 * countryCodeColor and the rest gets numberColor; otherwise the whole string gets numberColor.
	 * For example "+992123" gives one span over 0..4 and one over 4..7. Null input becomes an
	 * empty string.
	 */
	static Spannable highlightCountryCode(Context context, String value) {
		if (value == null || value.length() == 0) {
			value = "";
		}
		SpannableStringBuilder strBuilder = new SpannableStringBuilder(value);
		int pos = value.indexOf("992");
		ForegroundColorSpan cc = new ForegroundColorSpan(context.getResources().getColor(ColorRes.numberColor));
		if (pos == -1 || pos > 1) {
			strBuilder.setSpan(cc, 0, value.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);		
		} else {
			 ForegroundColorSpan scc = new ForegroundColorSpan(context.getResources().getColor(ColorRes.countryCodeColor));
		     pos = pos + "992".length();
		     strBuilder.setSpan(scc, 0, pos, Spanned.SPAN_INCLUSIVE_INCLUSIVE);		
		     strBuilder.setSpan(cc, pos, value.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);		
		}
		return strBuilder;
	}

	protected void refreshContact(String buddy) {
		// The view is refreshed only when the added buddy belongs to this fragment's contact id,
		// and the contact is reloaded from contactsById before it redraws.
		Buddy b = BuddyManager.getBuddy(buddy);
		if (b != null && b.getContact() != null) {			
			Contact newlyAdded = b.getContact();
			if (newlyAdded.getId() != null && newlyAdded.getId().equals(contactId)) {
				contact = ContactManager2.contactsById.get(contactId);
				refreshViews();
			}
		}
	}
	void setRegistrationButtonsEnabled(RegistrationPhase registrationStatus) {
		// The null checks let this run before onCreateView has found the buttons.
		boolean enabled = registrationStatus == RegistrationPhase.REGISTERED_FULL;
		if (callButton != null) {
			callButton.setEnabled(enabled);
		}
		if (videoCallButton != null) {
			videoCallButton.setEnabled(enabled);
		}
		if (profileButton != null) {
			profileButton.setEnabled(enabled);
		}
	}
	void placeCall(String number, boolean voiceCall) {
		// An empty number shows an alert instead of calling; the third makeCall argument is false
		// for voice and true otherwise, and its result is not used.
		if (number.length() == 0) {
			new AlertDialog.Builder(getActivity())
				.setMessage(StringIds.emptyNumberMessage)
				.setTitle(AppConfig.appTitle)
				.setIcon(DrawableRes.dialogIcon)
				.setCancelable(true)
				.setNeutralButton(StringIds.neutralButtonLabel, new NoOpScreenClickListener(this)).show();
		} else if (voiceCall) {
			if (!CallManager.makeCall(number, getActivity(), false)) {
			}
		} else {
			if (!CallManager.makeCall(number, getActivity(), true)) {
			}
		}
	}

	/**
	 * Hours and minutes appear only when needed, but minutes always appear when hours do. For
	 * example 3725 gives "01 hr 02 min 05 sec", 3605 gives "01 hr 00 min 05 sec", and 5 gives "05
	 * sec".
	 */
	String formatDuration(long value) {
		int hours = (int) TimeUnit.SECONDS.toHours(value);
		int minutes = (int) (TimeUnit.SECONDS.toMinutes(value) % TimeUnit.HOURS.toMinutes(1));
		int seconds = (int) (value % TimeUnit.MINUTES.toSeconds(1));
		
		StringBuilder sb = new StringBuilder();
		if (hours != 0) {
			sb.append(String.format("%02d", hours)).append(" ").append("hr");
			sb.append(" ");
		}
		if (hours != 0 || minutes != 0) {
			sb.append(String.format("%02d", minutes)).append(" ").append("min");
			sb.append(" ");
		}
		
		sb.append(String.format("%02d", seconds)).append(" ").append("sec");
		
		
		return sb.toString();
	}

	private SimpleDateFormat getTimeFormat() {
		// Created once and reused; SimpleDateFormat is not thread-safe, so it must be used from
		// one thread only.
		if (timeFormat == null) {
			timeFormat = new SimpleDateFormat("HH:mm:ss");
		}
		return timeFormat;
	}
	public String formatTime(long time) {
		return getTimeFormat().format(new Date(time));
	}

}
