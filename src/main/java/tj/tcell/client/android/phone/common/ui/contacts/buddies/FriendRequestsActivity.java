/*
 * Shows pending friend requests in a list screen, rebuilt from BuddyManager.foundContacts every
 * time the screen resumes. onCreate sets a title-less layout and a main-looper handler. onResume
 * registers one receiver for request, buddy and interaction-state broadcasts, then closes the
 * screen unless the client is connected and registered, and otherwise rebuilds the adapter.
 * Holding a row opens a context menu whose item ids are also dialog ids, so a choice stores the
 * row's URI in selectedId and shows the matching confirmation dialog, while tapping a row opens
 * ViewFriendRequestPendingBuddyActivity. Static accessors give other classes holding an instance
 * its adapter, handler, selected id and rows.
 */
package tj.tcell.client.android.phone.common.ui.contacts.buddies;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import tj.tcell.client.android.common.src.application.MyApplication;

import unnamed.NetworkStateManager;
import unnamed.AppConfig;
import unnamed.Buddy;
import unnamed.ContactListManager;
import unnamed.BuddyManager;
import tj.tcell.client.android.common.src.phonestates.ClientService;
import unnamed.RegistrationManager;
import unnamed.DialogFactory;
import unnamed.FriendRequestsAdapter;
import unnamed.FriendRequestsHandler;
import unnamed.FriendRequestsReceiver;
import unnamed.LayoutIds;
import unnamed.AcceptNegativeListener;
import unnamed.PositiveClickListener;
import unnamed.RegistrationState;
import unnamed.RejectNegativeListener;
import unnamed.RejectPositiveListener;
import unnamed.StringIds;
import unnamed.ThemedDialog;
import unnamed.ThemedDialogNegativeListener;
import unnamed.ThemedDialogPositiveListener;
import unnamed.ThemedRejectNegativeListener;
import unnamed.ThemedRejectPositiveListener;
import unnamed.ViewIds;

public class FriendRequestsActivity extends ListActivity {
	private static final String logTag = AppConfig.appName;
	/**
	 * The body is empty, so every logTrace and log call in this class has no effect.
	 */
	private static void logTrace(String method, String message) {
	}

	public static void log(String method, String message) {
		logTrace(method, message);
	}

	/**
	 * Returns the field that onCreate sets to the instance itself, so it is null for an instance
	 * whose onCreate has not run.
	 */
	public static FriendRequestsActivity getActivityInstance(FriendRequestsActivity instance) {
	    return instance.activity;
	}

	private ListView listView;
	private FriendRequestsActivity activity;
	private FriendRequestsAdapter adapter;
	private TextView titleView;
	private Handler uiHandler = null;
	/**
	 * Built once with this activity; the same receiver object is registered for all seven actions
	 * in onResume and removed in onPause.
	 */
	private BroadcastReceiver receiver = new FriendRequestsReceiver(this);
	/**
	 * URI of the request row last chosen from the context menu, kept so the confirmation dialog's
	 * listeners can read it through getSelectedId.
	 */
	private String selectedId;

	public static void setSelectedId(
			FriendRequestsActivity instance,
			String id) {
		instance.selectedId = id;
	}

	public static String getSelectedId(
			FriendRequestsActivity instance) {
		return instance.selectedId;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logTrace("onCreate", "entered");
		
		activity = this;
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		logTrace("onResume", "entered");
		// Registration happens before the check below, so the unconditional unregisterReceiver in
		// onPause always has a matching registration, even when the screen finishes here.
		registerReceivers();
		if (!NetworkStateManager.isClientConnected() || !RegistrationManager.registrationState.equals(RegistrationState.REGISTERED)) {
			finish();
			return;
		}
		DialogFactory.resetDialogs();
		// Rebuilding on every resume makes requests that changed while the screen was paused
		// appear without waiting for a broadcast.
		populateListView();
	}

	@Override
	protected void onPause() {
    	super.onPause();
    	// One unregisterReceiver call removes the receiver from all seven filters it was
    	// registered with.
    	unregisterReceiver(receiver);
	}

	@Override
	protected void onStop() {
		super.onStop();
		MyApplication.scheduleIdleTimeout(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.bringInCallToFront(this);
	}

	private void registerReceivers() {
		logTrace("initReceiver", "entered");
        // Each call adds another single-action filter to the same receiver, so any of the seven
        // actions reaches it.
        registerReceiver(receiver, new IntentFilter(BuddyManager.ACTION_REQUEST_ADDED));
        registerReceiver(receiver, new IntentFilter(BuddyManager.ACTION_REQUEST_REMOVED));
        registerReceiver(receiver, new IntentFilter(BuddyManager.ACTION_REQUEST_UPDATED));
        registerReceiver(receiver, new IntentFilter(BuddyManager.ACTION_BUDDY_ADDED));
        registerReceiver(receiver, new IntentFilter(BuddyManager.ACTION_BUDDY_REMOVED));
        registerReceiver(receiver, new IntentFilter(BuddyManager.ACTION_BUDDY_CHANGED));
        registerReceiver(receiver, new IntentFilter(RegistrationManager.interactionStateChangeAction));
	}

	/**
	 * The activity caches each dialog made here by id, so this runs only on the first showDialog
	 * for that id. Ids 17 and 18 both build the same loading dialog, 19 asks to confirm accepting
	 * and 20 to confirm rejecting; any other id yields null.
	 */
	@Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog; String message;
        switch (id) {
			case 17: {
	            message = getString(StringIds.LOADING_MESSAGE);
				// AppConfig.useCustomDialog picks between the themed dialog and the platform
				// progress dialog; the same switch is used in every case below.
				if (AppConfig.useCustomDialog) {
					dialog = new ThemedDialog(this, message);
				} else {
					dialog = DialogFactory.createProgressDialog(this, message);
				}
	            break;
	        }
			case 18: {
	            message = getString(StringIds.LOADING_MESSAGE);
				if (AppConfig.useCustomDialog) {
					dialog = new ThemedDialog(this, message);
				} else {
					dialog = DialogFactory.createProgressDialog(this, message);
				}
	            break;
			}
			case 19: {
	            message = getString(StringIds.CONFIRM_MESSAGE_PROMPT);
	            if (AppConfig.useCustomDialog) {
	            	dialog = new ThemedDialog(this, AppConfig.appTitle, message);
	            	((ThemedDialog)dialog).addButton(getString(StringIds.YES_BUTTON)).setOnClickListener(new ThemedDialogPositiveListener(this, dialog));
	            	((ThemedDialog)dialog).addButton(getString(StringIds.NO_BUTTON)).setOnClickListener(new ThemedDialogNegativeListener(this, dialog));
				} else {
		            // The stock alert is not cancelable, so the back key cannot dismiss it and the
		            // user has to answer yes or no.
		            AlertDialog.Builder builder = new AlertDialog.Builder(this);
		            builder.setTitle(AppConfig.appTitle)
		                   .setIcon(AppConfig.defaultAvatar)
		                   .setMessage(message)
		                   .setCancelable(false)
		                   .setNegativeButton(StringIds.NO_BUTTON, new AcceptNegativeListener(this))
		                   .setPositiveButton(StringIds.YES_BUTTON, new PositiveClickListener(this));
		            dialog = builder.create();
				}
	            break;
			}
			case 20: {
	            message = getString(StringIds.REJECT_CONFIRM_MESSAGE);
	            if (AppConfig.useCustomDialog) {
	            	dialog = new ThemedDialog(this, AppConfig.appTitle, message);
	            	((ThemedDialog)dialog).addButton(getString(StringIds.YES_BUTTON)).setOnClickListener(new ThemedRejectPositiveListener(this, dialog));
	            	((ThemedDialog)dialog).addButton(getString(StringIds.NO_BUTTON)).setOnClickListener(new ThemedRejectNegativeListener(this, dialog));
				} else {
		            AlertDialog.Builder builder = new AlertDialog.Builder(this);
		            builder.setTitle(AppConfig.appTitle)
		                   .setIcon(AppConfig.defaultAvatar)
		                   .setMessage(message)
		                   .setCancelable(false)
		                   .setNegativeButton(StringIds.NO_BUTTON, new RejectNegativeListener(this))
		                   .setPositiveButton(StringIds.YES_BUTTON, new RejectPositiveListener(this));
		            dialog = builder.create();
				}
	            break;
			}
			default: {
	            dialog = null;
	            break;
			}
        }
        return dialog;
    }

	private void initViews() {
		// The no-title feature has to be requested before setContentView, because Android rejects
		// window feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutIds.FRIEND_REQUESTS_LAYOUT);
		titleView = (TextView) findViewById(ViewIds.TITLE_TEXT_VIEW);
		titleView.setText(StringIds.TITLE_TEXT);
		findViewById(ViewIds.HEADER_ROW).setVisibility(View.GONE);
		findViewById(ViewIds.FOOTER_ROW).setVisibility(View.GONE);
    	// Tying the handler to the main looper makes messages sent to it from any thread run on
    	// the UI thread.
    	uiHandler = new FriendRequestsHandler(this, Looper.getMainLooper());
	}

	public static Buddy getRequestAt(FriendRequestsActivity instance, int position) {
		return instance.getRequestAt(position);
	}

	private Buddy getRequestAt(int position) {
		// Reads through listView, which is only set in populateListView, so this relies on the
		// screen having resumed at least once.
		Buddy request = (Buddy) listView.getAdapter().getItem(position);
		return request;
	}

	public static FriendRequestsAdapter getAdapter(FriendRequestsActivity instance) {
		return instance.adapter;
	}

	public static Handler getUiHandler(FriendRequestsActivity instance) {
		return instance.uiHandler;
	}

	public void populateListView() {
		logTrace("generateListViewFromTable", "entered");
		setupAdapter();
		listView = getListView();
		listView.setOnCreateContextMenuListener(this);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setItemsCanFocus(false);
		listView.setFocusable(true);
		listView.setClickable(true);
	}

	private void setupAdapter() {
		logTrace("generateNoGroupList", "entered");
		ArrayList<Buddy> fullList = createRequestList();		
		adapter = new FriendRequestsAdapter(this, this, fullList);
		// Without a running ClientService the list gets no adapter and shows nothing, though the
		// adapter field is still replaced.
		if (ClientService.instance != null) {
			setListAdapter(adapter);
		} else {
			setListAdapter(null);
		}
	}

	public ArrayList<Buddy> createRequestList() {
		logTrace("generateListFromTable", "entered");
		ArrayList<Buddy> fullList = new ArrayList<Buddy>();
		// A null foundContacts leaves the list empty rather than failing.
		if (BuddyManager.foundContacts != null) fullList.addAll(ContactListManager.getListFromTable(BuddyManager.foundContacts));
		return fullList;
	}

	/** A held row offers to accept (dialog 19) or reject (dialog 20) its request. */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		menu.add(Menu.NONE, 19, 0, StringIds.acceptRequest);
		menu.add(Menu.NONE, 20, 1, StringIds.rejectRequest);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The cast holds because the menu comes from a ListView row. Holding the row at position 2
		// and choosing reject stores that row's URI, then shows dialog 20.
		setSelectedId(this, getRequestAt(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position).getUri());
		showDialog(item.getItemId());
		return true;
	}

	@Override
	protected void onListItemClick(ListView parent, View view, int position, long id) {
		logTrace("onListItemClick", "entered");
		Buddy request = (Buddy) parent.getAdapter().getItem(position);
		Intent intent = new Intent(activity, ViewFriendRequestPendingBuddyActivity.class);
		// The row's name, not its URI, is passed under the "contactId" extra.
		intent.putExtra("contactId", request.getName());
		// If the pending-buddy screen is already in the task, the screens above it are cleared and
		// it gets this intent instead of a second copy being stacked.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

}
