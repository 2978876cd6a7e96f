/*
 * Lists the members of one group chat for the user to pick from. The group id and a call type
 * arrive as intent extras. Each resume refreshes the registration-state notifier, rebuilds the
 * list from ImManager.sessions, and shrinks the close button's text for Russian or Tajik. A single
 * receiver instance is registered for both the interaction-state-change action and the kill
 * action, and it is unregistered on destroy. The static accessors expose callType and the notifier
 * refresh to code outside the class. The close button finishes with RESULT_CANCELED.
 */
package tj.tcell.client.android.phone.common.ui.messaging.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import tj.tcell.client.android.phone.common.ui.utils.InteractionStateNotifierView;

import unnamed.AppConfig;
import unnamed.RegistrationManager;
import unnamed.ImManager;
import unnamed.ChatListAdapter;
import unnamed.ChatSession;
import unnamed.ContactSelectListener;
import unnamed.SelectContactReceiver;
import unnamed.LayoutIds;
import unnamed.AppLog;
import unnamed.RegistrationPhase;
import unnamed.StringIds;
import unnamed.ViewIds;

public class GroupIMSelectContactActivity extends FragmentActivity implements View.OnClickListener {

	private static final String logTag = AppConfig.appName;

	private ListView contactList;
	private TextView subtitleView;
	private TextView emptyView;
	private ChatListAdapter contactAdapter;
	private Context context;
	private TextView closeButton;
	private InteractionStateNotifierView notifierView;
	/**
	 * Group id read from the contactId extra; loadContacts uses it to look up the session whose
	 * members are listed.
	 */
	private String contactId = "";
	/**
	 * Stays 0 when the extra is missing; outside code reads it through getCallType.
	 */
	private int callType = 0;
	private BroadcastReceiver killAppReceiver = new SelectContactReceiver(this);

	public static int getCallType(GroupIMSelectContactActivity instance) {
		return instance.callType;
	}

	public static void triggerUpdateNotifier(GroupIMSelectContactActivity instance) {
		instance.updateNotifierState();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		this.initViews();
		this.registerReceivers();
		// Extras are read in onCreate, so contactId is already set when onResume first calls
		// loadContacts.
		this.readIntentExtras();
	}

	private void initViews() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(LayoutIds.activity_group_im_select_contact);
		closeButton = (TextView) findViewById(ViewIds.close_button);
		closeButton.setOnClickListener(this);
		emptyView = (TextView) findViewById(ViewIds.empty_view);
		emptyView.setVisibility(View.GONE);
		subtitleView = (TextView) findViewById(ViewIds.subtitle_view);
		subtitleView.setText(StringIds.select_contact_subtitle);
		contactList = (ListView) this.findViewById(ViewIds.contact_list);
		contactList.setOnItemClickListener(new ContactSelectListener(this));
		notifierView = (InteractionStateNotifierView) this.findViewById(ViewIds.interaction_state_notifier);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppLog.logScreen(this);
		this.updateNotifierState();
		this.loadContacts();
		this.applyLanguageTextSize();
	}

	private void applyLanguageTextSize() {
		// Compared in lower case, so "RU" or "Tj" also get the 12sp close button text; other
		// languages keep the layout's size.
		String language = AppConfig.appLanguage2.toLowerCase();
		if (language.equals("ru") || language.equals("tj")) {
			if (closeButton != null) {
				closeButton.setTextSize(12);
			}
		}
	}

	public void readIntentExtras() {
		// With no extras the defaults stay: the empty contactId and call type 0. When extras exist
		// but lack contactId, getStringExtra yields null.
		if (this.getIntent() != null && this.getIntent().getExtras() != null) {
			this.contactId = this.getIntent().getStringExtra("contactId");
			this.callType = this.getIntent().getIntExtra("callType", 0);
		}
	}
	
	private void updateNotifierState() {
		final RegistrationPhase state = RegistrationManager.getRegistrationStatus();
		// Reads the current registration phase and passes it to the notifier view to display.
		notifierView.updateState(state);
	}

	private void registerReceivers() {
		// One receiver object serves both the interaction-state-change action and the kill action.
		registerReceiver(killAppReceiver, new IntentFilter(RegistrationManager.interactionStateChangeAction));
		registerReceiver(killAppReceiver, new IntentFilter("tj.tcell.android.KILL_THE_APP_ACTION"));
	}

	/**
	 * Copies members in order and drops duplicates, so members [a, b, a] give [a, b]. With no
	 * session or no members, the adapter gets an empty list. Each call builds a new adapter that
	 * replaces the previous one.
	 */
	private ArrayList loadContacts() {
		final ArrayList finalList = new ArrayList<String>();
		final ChatSession groupSession = (ChatSession) ImManager.sessions.get(contactId);
		if (groupSession != null && groupSession.getMembers() != null && groupSession.getMembers().size() > 0) {
			// The cast requires the members collection to be a CopyOnWriteArrayList. Its iterator
			// works on a snapshot, so members can change during the loop without a
			// ConcurrentModificationException.
			for (final String contactId : (CopyOnWriteArrayList<String>) groupSession.getMembers()) {
				if (!finalList.contains(contactId)) {
					finalList.add(contactId);
				}
			}
		}
		contactAdapter = new ChatListAdapter(this, finalList, this.contactList, true);
		contactList.setAdapter(contactAdapter);
		return finalList;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any failure to unregister is caught and printed, so destruction goes on regardless.
		try {
			unregisterReceiver(killAppReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		// Only the close button is handled; the caller receives RESULT_CANCELED.
		if (view.getId() == closeButton.getId()) {
			this.setResult(RESULT_CANCELED);
			this.finish();
		}
	}

}
