/*
 * Shows the device's recent calls in a list backed by CallLogAdapter and turns a long-press on a
 * row into a context menu whose items depend on whether the row's number matches a contact and a
 * buddy entry in that contact. Chosen actions either run directly (dialing, opening messaging,
 * contact or add-contact screens) or open RecentCallsDialogFragment with a numeric dialog code.
 * The receiver, handler callback, item-click listener and dialog fragment are all built with this
 * activity, and the public static accessors at the end give them its private state. Receivers are
 * registered in onResume and unregistered in onPause, so they are active only while the activity
 * is in the foreground.
 */
package tj.tcell.client.android.phone.common.ui.call.history;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnCreateContextMenuListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.concurrent.RejectedExecutionException;

import tj.tcell.client.android.common.src.application.MyApplication;
import tj.tcell.client.android.phone.common.ui.contacts.AddContactActivity;
import tj.tcell.client.android.phone.common.ui.contacts.ViewContactActivity;
import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

import android.support.v4.app.FragmentTransaction;
import unnamed.CallManager;
import unnamed.CallGroup;
import unnamed.AppConfig;
import unnamed.NetworkStateManager;
import unnamed.ImActionNames;
import unnamed.Buddy;
import unnamed.BuddyManager;
import unnamed.Contact;
import unnamed.ContactManager2;
import unnamed.RegistrationManager;
import unnamed.RegistrationPhase;
import unnamed.RegistrationState;
import unnamed.Utils;
import unnamed.RegistrationManager;
import unnamed.AppLog;
import unnamed.DrawableRes;
import unnamed.ViewIds;
import unnamed.LayoutIds;
import unnamed.StringIds;
import unnamed.RecentCallItemClickListener;
import unnamed.RecentCallsHandler;
import unnamed.RecentCallsReceiver;
import unnamed.ContactsRefreshThread;
import unnamed.ContactLoadTask2;
import unnamed.CallLogAdapter;
import unnamed.RecentCallsDialogFragment;
import unnamed.ContactMode;
import android.support.v4.app.ActivityCompat;

public class RecentCallsListActivity extends FragmentActivity implements OnDismissListener, OnCreateContextMenuListener {
	private static final String TAG = AppConfig.appName;

	/**
	 * Static, so it is shared by every instance; onWindowFocusChanged rebuilds the views when it
	 * is set and then clears it.
	 */
	public static boolean needsRefresh = false;
	
	static final String[] PROJECTION_CALLS = new String[] { "_id", "number", "date", "duration", "type", "media", "cached_name", "cached_number_type", "cached_number_label", "account_name", "new", "mobile_free_callstate" };
	static final String[] PROJECTION_PEOPLE = new String[] { "person", "name", "type", "label", "number"};
	
	private CallLogAdapter adapter;

	/**
	 * Always equal to this once initViews has run; it is what gets passed to CallManager.makeCall.
	 */
	private RecentCallsListActivity self;
	private TextView titleView;
	private TextView emptyView;
	private Dialog dialog;
	/**
	 * Static, so one progress dialog is shared by all instances; onDestroy dismisses it only if it
	 * is showing.
	 */
	private static ProgressDialog progressDialog = null;
	private Handler handler;

	/**
	 * Mark which action waits behind dialog code 12: primary for calling a registered buddy,
	 * secondary for messaging one.
	 */
	private boolean pendingPrimary = false;
	private boolean pendingSecondary = false;

	/**
	 * Cancelled in onDestroy, but only while they are in the RUNNING state.
	 */
	private AsyncTask queryTask = null;
	private AsyncTask deleteTask = null;

	/**
	 * Set while a context menu is built, and only when the number matches a contact; it may then
	 * be null if that contact has no matching entry, and it keeps the previous row's value when no
	 * contact matches.
	 */
	private Buddy selectedCall = null;
	private ListView listView = null;
	/**
	 * Holds the CallGroup's call id, not the list index; it stays -1 until a context item is
	 * picked.
	 */
	private int selectedPosition = -1;
	
	/**
	 * Created with this activity; one instance is registered under several filters in
	 * registerReceivers.
	 */
	private BroadcastReceiver receiver = new RecentCallsReceiver(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logDebug("onCreate", "entered");
		initViews();
	}
	
	/**
	 * Clears both flags; the checks do not change the outcome compared with assigning false
	 * outright.
	 */
	private void resetPendingFlags() {
		if (pendingPrimary) {
			pendingPrimary = false;
		}
		if (pendingSecondary) {
			pendingSecondary = false;
		}
	}
	
	/**
	 * Runs from onCreate and again whenever needsRefresh is seen, and each run inflates the layout
	 * again and replaces the adapter and handler with new instances.
	 */
	private void initViews() {
		self = this;

		setContentView(LayoutIds.recentCallsList);

		listView = (ListView) findViewById(ViewIds.callList);
		titleView = (TextView) findViewById(ViewIds.titleText);
		emptyView = (TextView) findViewById(ViewIds.emptyText);
		listView.setOnItemClickListener(new RecentCallItemClickListener(this));

		adapter = new CallLogAdapter(this);
		listView.setAdapter(adapter);

		// The menu starts enabled, and onResume may switch it off depending on registration state.
		setContextMenuEnabled(true);
		ActivityCompat.invalidateOptionsMenu(this);

		handler = new Handler(getMainLooper(), new RecentCallsHandler(this));

	}

	/**
	 * Disabling removes the listener, so a long-press builds no menu; the choice mode, focus and
	 * empty-view settings are applied either way.
	 */
	private void setContextMenuEnabled(boolean enable) {
		if (enable) {
			listView.setOnCreateContextMenuListener(this);
		} else {
			listView.setOnCreateContextMenuListener(null);
		}

		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setItemsCanFocus(false);
		listView.setFocusable(true);
		listView.setClickable(true);
		if (enable) {
			registerForContextMenu(listView);
		}
		listView.setEmptyView(emptyView);
	}

	/**
	 * Reapplies the title and empty-list text from resources, on every resume and on every
	 * refresh.
	 */
	private void updateTexts() {
		titleView.setText(StringIds.recentCallsTitle);
		emptyView.setText(StringIds.noRecentCalls);
	}

	@Override
	protected void onResume() {
		logDebug("onResume", "entered");
		AppLog.logScreen(this);
		updateTexts();
		// Balanced by the unregister in onPause, so each resume registers the receiver once.
		registerReceivers();

		// run() is called directly, so the refresh executes on this thread before startQuery
		// returns.
		startQuery(true);
		super.onResume();


		// When connected and registered, the menu state is left as it was; otherwise it is enabled
		// only for REGISTERED_FULL.
		if(NetworkStateManager.isClientConnected() && RegistrationManager.registrationState.equals(RegistrationState.REGISTERED)) { 
			RegistrationManager.refreshInteractionState();
			}
		else {
			setContextMenuEnabled(RegistrationManager.getRegistrationStatus()==RegistrationPhase.REGISTERED_FULL);
		}
	}


	/**
	 * Menu item ids are 20 delete, 21 call buddy, 22 call, 23 message, 24 add contact, 25 view
	 * contact and 26 clear log. A buddy match gives six items, a contact without a matching entry
	 * gives three, and no contact gives four, including add contact. An empty number adds nothing.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;

		CallGroup group = (CallGroup) adapter.getItem(info.position);

		String callNumber = group.getNumber();
		Contact contact = null;
		Buddy buddy = null;
		if (!TextUtils.isEmpty(callNumber)) {

			contact = ContactManager2.findContactByNumber(callNumber);
			if (contact != null) {
				buddy = contact.findEntryByNumber(callNumber);
				selectedCall = buddy;
			}
			if (buddy != null) {
				menu.add(0, 21, 0, StringIds.callBuddy);
				menu.add(0, 22, 1, StringIds.call);
				menu.add(0, 20, 2, StringIds.deleteCall);
				menu.add(0, 23, 3, StringIds.sendMessage);
				menu.add(0, 25, 4, StringIds.viewContact);
				menu.add(0, 26, 5, StringIds.clearCallLog);

			} else {
				if (contact != null) {
					menu.add(0, 22, 0, StringIds.call);
					menu.add(0, 20, 1, StringIds.deleteCall);
					menu.add(0, 26, 2, StringIds.clearCallLog);
				} else {
					menu.add(0, 22, 0, StringIds.call);
					menu.add(0, 20, 1, StringIds.deleteCall);
					menu.add(0, 24, 2, StringIds.addContact);
					menu.add(0, 26, 3, StringIds.clearCallLog);
				}
			}
		}

	}

	/* Handles an action picked from a call record's context menu */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean retVal = false;

		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
		CallGroup group = (CallGroup) adapter.getItem(info.position);

		String callNumber = group.getNumber();
		// Recorded before the number is checked, so it is updated even when the item falls through
		// to the superclass.
		selectedPosition = group.getCallId();



		if (TextUtils.isEmpty(callNumber)) {
			retVal = super.onContextItemSelected(item);
		} else {

			// Contact and buddy are looked up again from the number instead of reusing
			// selectedCall.
			Contact contact = ContactManager2.findContactByNumber(callNumber);
			Buddy buddy = null;
			if (contact != null) {
				buddy = contact.findEntryByNumber(callNumber);
			}

			int itemId = item.getItemId();
			switch (itemId) {
			// Same dialog code as the options menu's clear item; isFinishing guards each fragment
			// commit.
			case 26:
				if (!isFinishing()) {
					showActionDialog(1);
				}
				retVal = true;
				break;
			case 23:
				Intent intent;
				// A registered buddy goes through dialog 12 with pendingSecondary set; otherwise
				// messaging opens straight away. A null buddy does nothing but still consumes the
				// item.
				if (buddy != null) {
					if (buddy.isRegistered()) {
						pendingSecondary = true;
						showActionDialog(12);
					} else {
						intent = new Intent(this, IMActivity.class);
						intent.putExtra("contactId", Utils.normalize(buddy.getContactId()));
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				}
				retVal = true;
				break;
			case 25:
				if (buddy != null) {
					intent = ViewContactActivity.contactIntent(this, ContactMode.VIEW, buddy.getContact().getId());
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				retVal = true;
				break;

			// Like case 23, but sets pendingPrimary; an unregistered buddy is dialed through
			// searchNumber, which passes true to makeCall.
			case 21:
				if (buddy != null) {
					if (buddy.isRegistered()) {
						pendingPrimary = true;
						showActionDialog(12);
					} else {
						searchNumber(Utils.normalize(buddy.getContactId()));
					}
				}
				retVal = true;
				break;

			case 22:
				// A number that becomes empty after conversion to dialable form is not dialed.
				String dialNumber = Utils.toDialable(callNumber);
				if (!dialNumber.isEmpty()) {
					CallManager.makeCall(dialNumber, self, false);
				}
				retVal = true;
				break;

			case 24:
				startAddContact(callNumber);
				retVal = true;
				break;

			case 20:
				if (!isFinishing()) {
					showActionDialog(5);
				}
				retVal = true;
				break;
			default:
				retVal = super.onContextItemSelected(item);
				break;

			}
		}
		return retVal;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 2014 is handled. Any non-OK result, including cancel, shows the toast, and
		// ContactManager2.loading is reset in both branches.
		if (data == null) {
			logDebug("onActivityResult", "data null");
		}
		switch (requestCode) {
		case 2014:
			if (resultCode == Activity.RESULT_OK) {
				Uri contactURI = (data != null) ? data.getData() : null;
				if (contactURI != null) {

					try {
						// The executor may refuse the task; the exception is caught, so no contact
						// is loaded and nothing is shown.
						new ContactLoadTask2(this).execute(contactURI);
					} catch (RejectedExecutionException rejectedEx) {

						rejectedEx.printStackTrace();
					}

				}

			} else {

				String toastText = "Android error occured during adding. Please try again...";
				Toast.makeText(this, toastText, Toast.LENGTH_LONG).show();

			}
			ContactManager2.loading = false;

			break;
		default:
			break;
		}

	}

	/**
	 * The number is normalized first; if it comes out empty, no screen is opened.
	 */
	private void startAddContact(String number) {
		String phoneNumber = Utils.normalize(number);

		if (!TextUtils.isEmpty(phoneNumber)) {
			Intent intent = new Intent(this, AddContactActivity.class);
			intent.putExtra(AddContactActivity.phoneNumberExtra, phoneNumber);
			startActivity(intent);
		}

	}

	/**
	 * phoneNumber must not be null, since length() is called on it; an empty string opens dialog 0
	 * instead of dialing.
	 */
	public void searchNumber(String phoneNumber) {

		if (phoneNumber.length() == 0) {
			if (!isFinishing()) {
				showActionDialog(0);
			}
		} else {
			if (!CallManager.makeCall(phoneNumber, self, true)) {
			}
		}

	}

	private void registerReceivers() {

		registerReceiver(receiver, new IntentFilter(BuddyManager.BUDDY_LIST_DOWNLOADED_ACTION));
		registerReceiver(receiver, new IntentFilter(ContactManager2.ACTION_CONTACT_LIST_DOWNLOADED));
		registerReceiver(receiver, new IntentFilter(ImActionNames.buddyAvatarsDownloadedAction));
		registerReceiver(receiver, new IntentFilter(ImActionNames.buddyAvatarUpdatedAction));
		registerReceiver(receiver, new IntentFilter(BuddyManager.BUDDY_PROFILE_UPDATED_ACTION));
		registerReceiver(receiver, new IntentFilter(CallManager.callActionPreventOver3G));
		registerReceiver(receiver, new IntentFilter(CallManager.callActionPreventGprs));
		registerReceiver(receiver, new IntentFilter(CallManager.gsmCallActiveAction));
		registerReceiver(receiver, new IntentFilter(BuddyManager.BUDDY_ADDED_ACTION));
		registerReceiver(receiver, new IntentFilter(BuddyManager.BUDDY_DELETED_ACTION));
		registerReceiver(receiver, new IntentFilter(BuddyManager.BLACK_LIST_UPDATED_ACTION));
		registerReceiver(receiver, new IntentFilter(BuddyManager.BLACK_LIST_UPDATE_FAILED_ACTION));

	}

	/**
	 * Synchronized on the activity instance; the flags are passed through unchanged.
	 */
	private synchronized void startQuery(boolean... flags) {
		logDebug("startQuery", "entered");
		new ContactsRefreshThread(this, flags).run();
	}

	@Override
	protected void onPause() {
		super.onPause();
		logDebug("onPause", "entered");

		// The catch absorbs the exception unregisterReceiver throws if the receiver is not
		// registered.
		try {
			unregisterReceiver(receiver);
			logDebug("onDestroy", "receiver was unregistered");

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Paired with cancelIdleTimeout in onDestroy.
		MyApplication.scheduleIdleTimeout(this);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		logDebug("onDestroy", "entered");

		try {
			if ((queryTask != null) && (queryTask.getStatus() == AsyncTask.Status.RUNNING)) {
				// cancel(true) allows the running task's thread to be interrupted.
				queryTask.cancel(true);
			}
			if ((deleteTask != null) && (deleteTask.getStatus() == AsyncTask.Status.RUNNING)) {
				deleteTask.cancel(true);
			}
			if ((progressDialog != null) && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (handler != null) {
				// Removes only messages whose what is 0; other pending messages stay queued.
				handler.removeMessages(0);
			}

		} catch (IllegalArgumentException e) {

			e.printStackTrace();
		}

		MyApplication.cancelIdleTimeout(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		int i = 0;

		{
			// The one options item has id 2 and order 0.
			menu.add(0, 2, i++, StringIds.clearCallLog).setIcon(DrawableRes.clearCallLogIcon);
		}

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Assumes the item added in onCreateOptionsMenu is at index 0.
		menu.getItem(0).setTitle(StringIds.clearCallLog);
		return true;
	}

	/**
	 * Handles options menu item selections
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case 2:
			if (!isFinishing()) {
				showActionDialog(1);
			}
			break;

		default:
			result = super.onOptionsItemSelected(item);

		}

		return result;
	}



	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Hides any soft keyboard whenever the window gains focus and a focused view has a window
		// token.
		if (hasFocus) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if ((getCurrentFocus() != null) && (getCurrentFocus().getWindowToken() != null)) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			}
		}
		if (needsRefresh) {
			updateTexts();
			initViews();
			needsRefresh = false;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:

			// If no activity resolves the home intent, result stays true, so back is consumed with
			// no effect; only an exception from startActivity falls back to default handling.
			if (AppConfig.presenceEnabled) {
				// Back sends the app to the home screen instead of closing it
				boolean error = false;
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				ResolveInfo resolveInfo = getPackageManager().resolveActivity(intent, 0);
				if (resolveInfo != null) {
					try {
						startActivity(intent);
					} catch (Exception e) {
						error = true;
					}
				}

				if (error) {
					result = super.onKeyDown(keyCode, event);
				}
			} else {
				// Without presence, back opens dialog 3 instead of leaving the screen.
				if (!isFinishing()) {
					showActionDialog(3);
				}
			}
			break;

		default:
			result = super.onKeyDown(keyCode, event);

		}
		return result;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void showUnregisteredToast() {
		Toast.makeText(this, StringIds.notRegistered, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The code travels in the fragment's arguments. commitAllowingStateLoss avoids the
	 * IllegalStateException that commit throws after state is saved, but the fragment may then be
	 * lost if the activity is restored.
	 */
	private void showActionDialog(int code) {

		RecentCallsDialogFragment dialogFragment = new RecentCallsDialogFragment(this);
		Bundle args = new Bundle();

		args.putInt("tj.tcell_DIALOG_CODE_KEY_RC", code);
		dialogFragment.setArguments(args);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(dialogFragment, "wirofonDialogFragment");

		ft.commitAllowingStateLoss();

	}

	@Override
	public void onDismiss(DialogInterface arg0) {
		// Only the dialog stored through setDialog triggers the unregistered toast.
		if (arg0.equals(dialog)) {
			if (RegistrationManager.registrationState == RegistrationState.UNREGISTERED) {
				showUnregisteredToast();
			}
		}
	}

	/**
	 * The body is empty, so every logDebug and logEvent call has no effect.
	 */
	private static void logDebug(String tag, String message) {
	}

	public static void logEvent(String tag, String message) {
		logDebug(tag, message);
	}

	/**
	 * The static accessors below let helper classes constructed with this activity read and change
	 * its private fields; each setter returns the value it stored.
	 */
	public static void resetPendingFlags(RecentCallsListActivity activity) {
		activity.resetPendingFlags();

	}

	public static void showDialogFragment(RecentCallsListActivity activity, int code) {
		activity.showActionDialog(code);

	}

	public static void startQueryFrom(RecentCallsListActivity activity, boolean[] flags) {
		activity.startQuery(flags);

	}

	public static CallLogAdapter getAdapter(RecentCallsListActivity activity) {

		return activity.adapter;
	}


	public static Dialog setDialog(RecentCallsListActivity refer, Dialog dialog) {
		refer.dialog = dialog;
		return dialog;

	}

	public static Dialog getDialog(RecentCallsListActivity refer) {
		return refer.dialog;
	}

	public static Buddy getSelectedCall(RecentCallsListActivity refer) {
		return refer.selectedCall;
	}

	/**
	 * Writes the shared static field, so the new dialog replaces the one seen by every instance.
	 */
	public static ProgressDialog setProgressDialog(ProgressDialog dialog) {
		progressDialog = dialog;
		return progressDialog;
	}

	public static ProgressDialog getProgressDialog() {
		return progressDialog;
	}

	public static Handler getHandler(RecentCallsListActivity refer) {
		return refer.handler;
	}

	public static boolean setPendingPrimary(RecentCallsListActivity refer, boolean b) {
		return refer.pendingPrimary = b;
	}

	public static boolean isPendingPrimary(RecentCallsListActivity refer) {
		return refer.pendingPrimary;
	}

	public static boolean setPendingSecondary(RecentCallsListActivity refer, boolean b) {
		return refer.pendingSecondary = b;
	}

	public static boolean isPendingSecondary(RecentCallsListActivity refer) {
		return refer.pendingSecondary;
	}

	public static int getSelectedPosition(RecentCallsListActivity refer) {

		return refer.selectedPosition;
	}

}
