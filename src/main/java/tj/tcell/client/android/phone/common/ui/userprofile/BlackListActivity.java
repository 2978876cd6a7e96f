/*
 * Shows the black list. Its rows are the keys of BuddyManager.displayNames followed by a fixed
 * marker item, and they are wrapped in a BlackListAdapter. The add button opens
 * ContactListActivity in pick mode with fromBlackListExtra set. setPendingNumber then shows a
 * confirmation dialog that names the buddy or the number. stateReceiver is registered in onResume
 * for six actions and unregistered in onDestroy, after any running load task is cancelled and the
 * progress dialog is dismissed. The listeners, receiver and handler are each built with this
 * activity, and static accessors expose the activity's progress dialog, handler, adapter,
 * selectable flag and pending number.
 */
package tj.tcell.client.android.phone.common.ui.userprofile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.pjsip.pjsua.pjsua;

import tj.tcell.client.android.phone.common.ui.contacts.ContactListActivity;

import unnamed.AppConfig;
import unnamed.AppLog;
import unnamed.BlackListAdapter;
import unnamed.BlackListCancelListener;
import unnamed.BlackListClickListener;
import unnamed.BlackListProgressHandler;
import unnamed.BlackListReceiver;
import unnamed.Buddy;
import unnamed.BuddyManager;
import unnamed.CallManager;
import unnamed.CallStateManager;
import unnamed.ClearBlackListConfirmListener;
import unnamed.ContactListManager;
import unnamed.BlackListDismissListener;
import unnamed.LayoutIds;
import unnamed.MessageDialog;
import unnamed.NetworkStateManager;
import unnamed.RegistrationManager;
import unnamed.RegistrationState;
import unnamed.StringIds;
import unnamed.ViewIds;

public class BlackListActivity extends Activity implements View.OnClickListener {

	/**
	 * Intent extra marking that the contact list was opened from the black list
	 */
	public static final String fromBlackListExtra = AppConfig.appTitle + "_FROM_BLACK_LIST_EXTRA";
	
	private static final int addBuddyDialog = 100;
	
	/**
	 * Static, so one progress dialog is shared by all instances; it is set through
	 * setProgressDialog and dismissed in onDestroy if it is showing.
	 */
	private static ProgressDialog progressDialog = null;
	private Handler handler;

	/**
	 * Starts true and is only read or changed through isSelectable and setSelectable.
	 */
	private boolean selectable = true;

	private ListView listView = null;
	ImageView addButton = null;

	/**
	 * Starts empty rather than null; setPendingNumber(null) stores null without showing a dialog.
	 */
	private String pendingNumber = "";

	private AsyncTask loadTask = null;
	private BlackListAdapter adapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initViews();
		loadContacts();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {

		default:
			break;
		}
	}

	@Override
	@Deprecated
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {

		case addBuddyDialog:

			// The confirmation text takes one %s. It is filled with the name of the buddy's contact when
			// the buddy is known, otherwise with the part before "@", for example "900123@host"
			// gives "900123".
			String msg = getString(StringIds.blockContactConfirm);

			if (pendingNumber != null) {
				Buddy buddy = BuddyManager.getBuddy(pendingNumber);
				String number = pendingNumber.split("@")[0];
				msg = String.format(
						msg, 
						(buddy != null) ? buddy.getContact().getDisplayName() : number);
			}

			// Both branches show the same message. The custom dialog gets OK and Cancel listeners,
			// and the AlertDialog cannot be cancelled with back.
			if (AppConfig.useCustomDialog) {
				MessageDialog d = new MessageDialog(
						this, 
						AppConfig.appTitle, 
						msg);
				d.addButton(getString(StringIds.ok)).setOnClickListener(new BlackListClickListener(
						this,
						d));
				d.addButton(getString(StringIds.cancel))
						.setOnClickListener(
								new BlackListDismissListener(
										this, 
										d));
				
				dialog = d;
				
			} else {

				final AlertDialog.Builder builder = new AlertDialog.Builder(
						this);
				
				builder.setTitle(AppConfig.appTitle)
						.setIcon(AppConfig.defaultAvatar).setMessage(msg)
						.setCancelable(false)
						.setNegativeButton(
								StringIds.cancel,
								new BlackListCancelListener(this))
						.setPositiveButton(
								StringIds.ok,
								new ClearBlackListConfirmListener(this));
								
				dialog = builder.create();
			}
			break;
		}
		
		return dialog;
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (adapter != null) {
			// The adapter's itemClicked flag is cleared every time the screen stops.
			adapter.itemClicked = false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		registerStateReceivers();
		
		// The call screen is refreshed only when the client is connected and registered and pjsua
		// has a foreground call; native errors are swallowed.
		if (NetworkStateManager.isClientConnected() &&
				RegistrationManager.registrationState.equals(RegistrationState.REGISTERED)) {
			try {
				if (pjsua.call_get_count() > 0 && CallManager.foregroundCall != null) {
					CallStateManager.updateScreen(CallManager.foregroundCall.getCallIndex());
				}
			} catch (Exception e) {
			}
		}

		// Adding is allowed only while registered.
		setAddEnabled(RegistrationManager.registrationState == RegistrationState.REGISTERED);
	}

	/**
	 * Unregister state receiver
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		try {
			// cancel(true) is called only on a running task and may interrupt it.
			if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
				loadTask.cancel(true);
			}

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// This is in the same try as the steps above, so an exception there skips the
			// unregister.
			unregisterReceiver(stateReceiver);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Initial view population
	 */
	private void initViews() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The handler runs on the main looper, and its messages go to a BlackListProgressHandler
		// bound to this activity.
		handler = new Handler(getMainLooper(), new BlackListProgressHandler(this));
		setContentView(LayoutIds.blackList);

		TextView titleText = (TextView) findViewById(ViewIds.headerTitle);
		titleText.setText(StringIds.blackListTitle);
		
		addButton = (ImageView) findViewById(ViewIds.addButton);
		addButton.setOnClickListener(this);
		
		listView = (ListView) findViewById(ViewIds.blackList);
	}

	/**
	 * Sets the pending number and, if it is not null, shows the
	 * confirmation dialog for it.
	 * 
	 * @param number
	 */
	public void setPendingNumber(String number) {
		pendingNumber = number;

		if (pendingNumber != null) {
			// removeDialog forces a rebuild so the message shows the new number; showDialog alone
			// would reuse the cached text.
			removeDialog(addBuddyDialog);
			showDialog(addBuddyDialog);
		}
	}

	public void onClick(View view) {
		int id = view.getId();

		if ((addButton != null) && (id == addButton.getId())) {
			ContactListManager.unreadCount = ContactListManager.listMode;
			openContactPicker();
		}
	}

	private void registerStateReceivers() {
		// One receiver is registered with six filters, and the single unregisterReceiver in
		// onDestroy removes all of them.
		registerReceiver(stateReceiver, 
				new IntentFilter(BuddyManager.BLACK_LIST_UPDATED_ACTION));
		registerReceiver(stateReceiver, 
				new IntentFilter(BuddyManager.BLACK_LIST_UPDATE_FAILED_ACTION));
		registerReceiver(stateReceiver, 
				new IntentFilter(BuddyManager.BUDDY_LIST_DOWNLOADED_ACTION));
		registerReceiver(stateReceiver, 
				new IntentFilter(BuddyManager.SUBSCRIBER_LIST_DOWNLOADED_ACTION));
		registerReceiver(stateReceiver, 
				new IntentFilter(RegistrationManager.registrationStateChangeAction));
		registerReceiver(stateReceiver, 
				new IntentFilter("tj.tcell.android.KILL_THE_APP_ACTION"));
	}

	private void setAddEnabled(boolean state) {
		addButton.setEnabled(state);
	}

	private void loadContacts() {
		populateList();
	}

	/**
	 * Open device contact list for choosing a contact
	 */
	private void openContactPicker() {
		final Intent intent = new Intent(this, ContactListActivity.class);
		intent.putExtra(
				fromBlackListExtra,
				true);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setAction(Intent.ACTION_PICK);
		// The picker is started with request code 1550.
		startActivityForResult(
				intent,
				1550);
	}

	/**
	 * Fills the list view with the stored entries and a trailing number item
	 */
	private void populateList() {
		
		// Holds the displayNames keys in map iteration order, then the marker string. For example,
		// 3 keys give size 4, and selectedPosition becomes 3, which is the marker row.
		final ArrayList list = new ArrayList();

		for (Object o : BuddyManager.displayNames.keySet()) {
			list.add(o);
		}

		list.add("wiforon_NUMBER_ITEM_STRING");

		AppLog.d("BlackList", "STEP black list size: " + list.size());

		adapter = new BlackListAdapter(
				this,
				list);
		
		adapter.selectedPosition = list.size() - 1;

		listView.setAdapter(adapter);
	}

	public static ProgressDialog getProgressDialog() {
		return progressDialog;
	}

	/**
	 * Stores the dialog in the static field and returns the same value.
	 */
	public static ProgressDialog setProgressDialog(ProgressDialog progressDialog) {
		BlackListActivity.progressDialog = progressDialog;
		return progressDialog;
	}

	public static AsyncTask setLoadTask(BlackListActivity ctx, AsyncTask loadTask) {
		ctx.loadTask = loadTask;
		return loadTask;
	}

	public static BlackListAdapter getAdapter(BlackListActivity ctx) {
		return ctx.adapter;
	}

	public static void refreshAddEnabled(BlackListActivity ctx, boolean state) {
		ctx.setAddEnabled(state);
	}

	public static void reloadList(BlackListActivity ctx) {
		ctx.populateList();
	}

	public static boolean setSelectable(BlackListActivity ctx, boolean state) {
		ctx.selectable = state;
		return state;
	}

	public static boolean isSelectable(BlackListActivity ctx) {
		return ctx.selectable;
	}

	public static Handler getHandler(BlackListActivity ctx) {
		return ctx.handler;
	}

	public static String getPendingNumber(BlackListActivity ctx) {
		return ctx.pendingNumber;
	}
	
	/**
	 * Initialized when the activity is constructed, before onCreate, even though it is declared
	 * last.
	 */
	private BroadcastReceiver stateReceiver = new BlackListReceiver(this);
}
