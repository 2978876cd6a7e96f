package tj.tcell.client.android.phone.common.ui.call;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

import tj.tcell.client.android.common.src.application.MyApplication;
import tj.tcell.client.android.common.src.phonestates.ClientService;
import tj.tcell.client.android.phone.common.ui.accounts.LoginAccountActivity;
import tj.tcell.client.android.phone.common.ui.call.history.RecentCallsListActivity;
import tj.tcell.client.android.phone.common.ui.contacts.ContactListActivity;
import tj.tcell.client.android.phone.common.ui.messaging.im.IMSessionsActivity;
import tj.tcell.client.android.phone.common.ui.userprofile.SettingsActivity;

import unnamed.AccountManager;
import unnamed.AppConfig;
import unnamed.AppLog;
import unnamed.BuddyManager;
import unnamed.CallHistoryManager;
import unnamed.CallStateManager;
import unnamed.MessageDialog;
import unnamed.CleanupAndFinishDialogListener;
import unnamed.ClientBroadcastReceiver;
import unnamed.ContactListManager;
import unnamed.ContactManager2;
import unnamed.DismissAndExitClickListener;
import unnamed.DismissAndFinishButtonListener;
import unnamed.DismissDialogClickListener;
import unnamed.FinishOnDialogButtonListener;
import unnamed.ImManager;
import unnamed.LayoutIds;
import unnamed.NoOpDialogButtonListener;
import unnamed.OutsideTapDetector;
import unnamed.PhoneStateChangeListener;
import unnamed.RegistrationManager;
import unnamed.RegistrationPhase;
import unnamed.SettingsManager;
import unnamed.SipMessageReceiver;
import unnamed.StringIds;
import unnamed.ViewIds;

/**
 * The main screen. It hosts the top-level screens (dialer, recent calls, contacts, messages and
 * settings) as tabs, each running as an activity of this group, so they reach it through
 * getParent(). The first tab is the init setting default_tab; a "tabTag" extra (from a
 * notification, through DummyBlankActivity) picks another. It keeps the tabs' badges, shows the
 * registration state, opens the login screen when no account is signed in, and reacts to the
 * app's broadcasts through ClientBroadcastReceiver.
 */
public class Client extends ActivityGroup implements TabHost.OnTabChangeListener {

	/**
	 * Tab tags, as default_tab and the "tabTag" extra name them.
	 */
	public static final String TAB_DIALER = "dialer";
	public static final String TAB_HISTORY = "history";
	public static final String TAB_CONTACTS = "contacts";
	public static final String TAB_MESSAGES = "messages";
	public static final String TAB_SETTINGS = "settings";

	/**
	 * The application context, kept once the main screen was created.
	 */
	public static Context appContext;

	/**
	 * A number waiting for registration; the dialer calls it once registered and clears it.
	 */
	public static String pendingDialNumber;

	private Context context;
	private TabHost tabHost;
	private TextView statusView;
	private TextView messageBadge;
	private TextView callLogBadge;
	private TextView contactsBadge;
	private BroadcastReceiver clientReceiver = new ClientBroadcastReceiver(this);
	private PhoneStateListener phoneStateListener;
	/**
	 * Set by a tab (settings) while it wants to see the taps; it gets every touch event first.
	 */
	private OutsideTapDetector touchListener;

	public static void logEvent(String where, String message) {
		AppLog.d(AppConfig.appName, "Client." + where + ": " + message);
	}

	/**
	 * These static entry points let the receiver, listener and dialog classes built around this
	 * activity call its private methods.
	 */
	public static void refreshMessageBadge(Client client) {
		client.updateMessageBadge();
	}

	public static void refreshCallLogBadge(Client client) {
		client.updateCallLogBadge();
	}

	public static void refreshRecentlyJoinedBadge(Client client) {
		client.updateContactsBadge();
	}

	public static void refreshInteractionState(Client client) {
		client.updateInteractionState();
	}

	public static Context getContext(Client client) {
		return client.context;
	}

	public static void openMarketPage(Client client) {
		client.openPlayStoreListing();
	}

	public static void openLoginAccount(Client client, boolean openRegistration) {
		client.startLoginAccount(openRegistration);
	}

	public static void handleCallIntent(Client client, Intent intent) {
		client.openInCallScreen(intent);
	}

	public static void handleLoginState(Client client, boolean forced) {
		client.checkLogin(forced);
	}

	public static void finishSelf(Client client) {
		client.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logEvent("onCreate", "entered");
		this.context = this;
		appContext = getApplicationContext();
		// A start from a notification in a new process finds nothing loaded yet.
		if (!AccountManager.loaded) {
			RegistrationManager.initialize(appContext, this, true);
		}
		initLayout();
		registerClientReceiver();
		// The service keeps the phone-state receiver (network changes, headset) registered while
		// the app runs.
		startService(new Intent(appContext, ClientService.class));
		startService(new Intent(appContext, tj.tcell.client.android.common.src.contacts.phonecontacts.PhoneContactUpdateListenerService.class));
		listenPhoneState();
		if (getIntent().getBooleanExtra("fromActivity", true)) {
			// A screen recreated by the system keeps its login screen above it.
			if (savedInstanceState == null) {
				checkLogin(false);
			}
		} else {
			// Started by a registration that completed in the background: its thread waits on
			// registerLock until the main screen is up.
			synchronized (RegistrationManager.registerLock) {
				RegistrationManager.registerLock.notifyAll();
			}
		}
	}

	private void initLayout() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutIds.client_main);
		statusView = (TextView) findViewById(ViewIds.client_status);
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup(getLocalActivityManager());
		addTab(TAB_DIALER, StringIds.client_tab_dialer, new Intent(this, TwelveKeyDialer.class));
		callLogBadge = addTab(TAB_HISTORY, StringIds.client_tab_history, new Intent(this, RecentCallsListActivity.class));
		contactsBadge = addTab(TAB_CONTACTS, StringIds.client_tab_contacts, new Intent(this, ContactListActivity.class));
		messageBadge = addTab(TAB_MESSAGES, StringIds.client_tab_messages, new Intent(this, IMSessionsActivity.class));
		addTab(TAB_SETTINGS, StringIds.client_tab_settings, new Intent(this, SettingsActivity.class));
		tabHost.setOnTabChangedListener(this);
		String tabTag = getIntent().getStringExtra("tabTag");
		tabHost.setCurrentTabByTag(tabTag != null ? tabTag : AppConfig.defaultTab);
	}

	/**
	 * Adds a tab whose indicator is a label with a badge, and returns the badge.
	 */
	private TextView addTab(String tag, int label, Intent content) {
		View indicator = LayoutInflater.from(this).inflate(LayoutIds.client_tab_indicator,
				(ViewGroup) findViewById(android.R.id.tabs), false);
		((TextView) indicator.findViewById(ViewIds.client_tab_label)).setText(label);
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(indicator).setContent(content));
		return (TextView) indicator.findViewById(ViewIds.client_tab_badge);
	}

	private void registerClientReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("tj.tcell.action.FORCE_LOGOUT");
		filter.addAction(RegistrationManager.softKillAction);
		filter.addAction(RegistrationManager.interactionStateChangeAction);
		filter.addAction(CallStateManager.actionInCallScreenOpen);
		filter.addAction(BuddyManager.BUDDY_ADD_REQUEST_ACCEPTED_ACTION);
		filter.addAction(BuddyManager.BUDDY_ADD_REQUEST_ACCEPT_FAILED_ACTION);
		filter.addAction(BuddyManager.BUDDY_ADD_REQUEST_REJECT_FAILED_ACTION);
		filter.addAction(ImManager.imReceivedAction);
		filter.addAction(ImManager.imSessionClosedAction);
		filter.addAction(ImManager.imAllReadAction);
		filter.addAction(BuddyManager.BUDDY_LIST_DOWNLOAD_FAILED_ACTION);
		filter.addAction(ContactManager2.ACTION_CONTACT_LIST_DOWNLOAD_FAILED);
		filter.addAction(RegistrationManager.newVersionAction);
		filter.addAction(RegistrationManager.connectionTimeoutAction);
		filter.addAction(RegistrationManager.invalidCertificateAction);
		filter.addAction(RegistrationManager.userSignedOutAction);
		filter.addAction(RegistrationManager.invalidCertificateDialogAction);
		filter.addAction(RegistrationManager.unregisteredAction);
		filter.addAction(SipMessageReceiver.SHOW_BADGE_ACTION);
		filter.addAction("tj.tcell.android.KILL_THE_APP_ACTION");
		registerReceiver(clientReceiver, filter);
	}

	/**
	 * The phone's own calls change the app's call audio and hang up its call.
	 */
	private void listenPhoneState() {
		phoneStateListener = new PhoneStateChangeListener(this);
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		String tabTag = intent.getStringExtra("tabTag");
		if (tabTag != null) {
			tabHost.setCurrentTabByTag(tabTag);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppLog.logScreen(this);
		updateMessageBadge();
		updateCallLogBadge();
		updateContactsBadge();
		updateInteractionState();
	}

	@Override
	protected void onStop() {
		super.onStop();
		MyApplication.scheduleIdleTimeout(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(clientReceiver);
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		MyApplication.bringInCallToFront(this);
	}

	/**
	 * Opening the recent calls counts as having seen the missed calls.
	 */
	@Override
	public void onTabChanged(String tabId) {
		logEvent("onTabChanged", "tab: " + tabId);
		if (TAB_HISTORY.equals(tabId)) {
			CallHistoryManager.missedCallCount = 0;
			updateCallLogBadge();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The listener sees every event before the views do; it never consumes one.
		if (touchListener != null) {
			touchListener.handleTouch(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	public void setTouchListener(OutsideTapDetector detector) {
		touchListener = detector;
	}

	public void clearTouchListener() {
		touchListener = null;
	}

	private void updateMessageBadge() {
		showBadge(messageBadge, ImManager.unreadCount);
	}

	private void updateCallLogBadge() {
		showBadge(callLogBadge, CallHistoryManager.missedCallCount);
	}

	private void updateContactsBadge() {
		// Recently joined contacts count only until the contact list has shown them.
		showBadge(contactsBadge, ContactListManager.badgeDirty ? ContactListManager.getRecentlyJoinedCount() : 0);
	}

	private void showBadge(TextView badge, int count) {
		if (count > 0) {
			badge.setText(String.valueOf(count));
			badge.setVisibility(View.VISIBLE);
		} else {
			badge.setVisibility(View.GONE);
		}
	}

	/**
	 * The status line is hidden while fully registered and names the missing piece otherwise.
	 */
	private void updateInteractionState() {
		RegistrationPhase phase = RegistrationManager.getRegistrationStatus();
		if (phase == RegistrationPhase.REGISTERED_FULL) {
			statusView.setVisibility(View.GONE);
		} else {
			if (phase == RegistrationPhase.AWAITING_NETWORK) {
				statusView.setText(StringIds.client_status_waiting_network);
			} else if (phase == RegistrationPhase.NETWORK_ERROR) {
				statusView.setText(StringIds.client_status_no_network);
			} else {
				statusView.setText(StringIds.client_status_offline);
			}
			statusView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Opens the login screen when forced (signed in elsewhere), when no account was ever set up,
	 * or when the user signed out.
	 */
	private void checkLogin(boolean forced) {
		logEvent("checkLogin", "forced: " + forced + ", lastAccount: " + AccountManager.lastAccount);
		if (forced || AccountManager.lastAccount == null || SettingsManager.getBoolean2("userSignedOut")) {
			startLoginAccount(false);
		}
	}

	/**
	 * The login screen returns 201 when it registered; this screen stays below it either way.
	 */
	private void startLoginAccount(boolean openRegistration) {
		Intent intent = new Intent(getApplicationContext(), LoginAccountActivity.class);
		Bundle extras = new Bundle();
		extras.putBoolean("DATA_OPEN_REGISTRATION", openRegistration);
		intent.putExtras(extras);
		startActivityForResult(intent, 0);
	}

	/**
	 * Opens the in-call screen for the call named by the "callId" extra, as the in-call screen
	 * itself routes a call.
	 */
	private void openInCallScreen(Intent intent) {
		logEvent("openInCallScreen", "callId: " + intent.getIntExtra("callId", -1));
		Intent inCallIntent = new Intent(getPackageName() + ".action.INCALL");
		inCallIntent.putExtra("callId", intent.getIntExtra("callId", -1));
		inCallIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (inCallIntent.resolveActivity(getPackageManager()) != null) {
			startActivity(inCallIntent);
		}
	}

	private void openPlayStoreListing() {
		// The market scheme needs a store app; without one, the web listing opens instead.
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + AppConfig.packageName)));
		} catch (ActivityNotFoundException anfe) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + AppConfig.packageName)));
		}
	}

	/**
	 * The dialogs that the broadcasts ask for (ClientBroadcastReceiver): download and buddy
	 * request failures, a required new version, a connection timeout and a server certificate
	 * that cannot be verified.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case 0:
				dialog = createMessageDialog(getString(StringIds.client_buddy_list_failed));
				break;
			case 1:
				dialog = createMessageDialog(getString(StringIds.client_contact_list_failed));
				break;
			case 17:
				dialog = createMessageDialog(getString(StringIds.client_buddy_accept_failed));
				break;
			case 18:
				dialog = createMessageDialog(getString(StringIds.client_buddy_reject_failed));
				break;
			case 26:
				dialog = createMessageDialog(getString(StringIds.client_connection_timeout));
				break;
			case 20: {
				// A newer version is required: the only way on is the store, and this screen closes.
				String message = getString(StringIds.client_new_version);
				String update = getString(StringIds.client_update);
				if (AppConfig.useCustomDialog) {
					dialog = new MessageDialog(this, AppConfig.appTitle, message);
					((MessageDialog) dialog).addButton(update).setOnClickListener(new DismissAndExitClickListener(this, dialog));
				} else {
					dialog = new AlertDialog.Builder(this).setTitle(AppConfig.appTitle).setIcon(AppConfig.defaultAvatar)
							.setMessage(message)
							.setPositiveButton(update, new CleanupAndFinishDialogListener(this)).create();
				}
				dialog.setCancelable(false);
				break;
			}
			case 27: {
				// The server could not be authenticated and the settings do not allow going on.
				String message = getString(StringIds.client_invalid_certificate);
				String ok = getString(StringIds.client_ok);
				if (AppConfig.useCustomDialog) {
					dialog = new MessageDialog(this, AppConfig.appTitle, message);
					((MessageDialog) dialog).addButton(ok).setOnClickListener(new DismissAndFinishButtonListener(this, dialog));
				} else {
					dialog = new AlertDialog.Builder(this).setTitle(AppConfig.appTitle).setIcon(AppConfig.defaultAvatar)
							.setMessage(message)
							.setPositiveButton(ok, new FinishOnDialogButtonListener(this)).create();
				}
				dialog.setCancelable(false);
				break;
			}
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	private Dialog createMessageDialog(String message) {
		String ok = getString(StringIds.client_ok);
		Dialog dialog;
		if (AppConfig.useCustomDialog) {
			dialog = new MessageDialog(this, AppConfig.appTitle, message);
			((MessageDialog) dialog).addButton(ok).setOnClickListener(new DismissDialogClickListener(this, dialog));
		} else {
			dialog = new AlertDialog.Builder(this).setTitle(AppConfig.appTitle).setIcon(AppConfig.defaultAvatar)
					.setMessage(message).setPositiveButton(ok, new NoOpDialogButtonListener(this)).create();
		}
		return dialog;
	}
}
