/*
 * Lists the IM sessions for the active account and switches the same list to search results while
 * the search field holds text. Every edit of the field calls refreshScreen. That asks
 * refreshSearchState whether a filter is active: with one, a SearchTask is started and its results
 * come back through showSearchResults; without one, reloadSessions builds a fresh
 * SessionListAdapter from ImManager.sessions. Long-press menus record currentChatId and
 * selectedBlocked before opening dialog fragments or other screens. The public static methods
 * forward to private members and methods so code outside the class can reach them. actionReceiver
 * lives from onCreate to onDestroy, while sessionReceiver is registered on each resume and dropped
 * on each pause.
 */
package tj.tcell.client.android.phone.common.ui.messaging.im;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import tj.tcell.client.android.common.src.application.MyApplication;
import tj.tcell.client.android.phone.common.ui.contacts.ContactListActivity;
import tj.tcell.client.android.phone.common.ui.contacts.ViewContactActivity;

import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.AccountManager;
import unnamed.CallManager;
import unnamed.AppConfig;
import unnamed.ContactListManager;
import unnamed.ImActionNames;
import unnamed.Buddy;
import unnamed.BuddyManager;
import unnamed.GroupInfoActions;
import unnamed.ChatSession;
import unnamed.ImHistoryStore;
import unnamed.ImManager;
import unnamed.Conversation;
import unnamed.ImTaskManager;
import unnamed.ImManager;
import unnamed.AppLog;
import unnamed.DrawableRes;
import unnamed.ViewIds;
import unnamed.LayoutIds;
import unnamed.StringIds;
import unnamed.ContactMode;
import unnamed.SessionListAdapter;
import unnamed.SearchResultAdapter;
import unnamed.SessionDismissHandler;
import unnamed.SessionItemClickListener;
import unnamed.SearchEditorActionListener;
import unnamed.ClearTextClickListener;
import unnamed.SearchTask;
import unnamed.SessionReceiver;
import unnamed.IMSessionsActionReceiver;
import unnamed.IMSessionsDialogFragment;
import android.support.v4.app.ActivityCompat;

// Activity showing the IM chat sessions.
public class IMSessionsActivity extends FragmentActivity
    implements View.OnClickListener, TextWatcher
{

/**
 * Constants
 */

private static final String appName = AppConfig.appName;

/**
 * Helper variables
 */

public static boolean needsRefresh = false;
/**
 * Static, so it is shared by every instance of this activity; setProgressDialog fills it and
 * onDestroy dismisses whatever dialog it still holds.
 */
private static ProgressDialog progressDialog = null;
private Context context;
/**
 * Created in initViews on the main looper; onDestroy removes its pending messages with what 0.
 */
private Handler handler;
/**
 * Read by loadSessions to decide whether the extra pass over the sorted sessions runs.
 */
public static boolean initialLoad = true;

/**
 * Elements of the view
 */

private ListView listView;
private EditText searchField;
private View clearButton;
private TextView titleView;
private ImageView addChatButton;
private TextView emptyView;
private SessionListAdapter sessionAdapter = null;
private SearchResultAdapter searchAdapter = null;
/**
 * Set by onContextItemSelected to the row's address for normal rows or to its chat id for blocked
 * rows, and read by the dialogs through getCurrentChatId.
 */
private String currentChatId;
/**
 * Records whether the last long-pressed row was blocked, i.e. handled as a group session.
 */
private boolean selectedBlocked;
/**
 * Set from the group-settings menu item or from a single contact picked in the picker, and passed
 * on to group name setup.
 */
public String selectedContactId = null;
// The chat that the session dialogs act on.
public String chatId = null;

/**
 * States
 */

// Async searching.
private AsyncTask searchTask;

// Scroll position.
private int savedPosition;
/**
 * Pixel top of the first visible row, paired with savedPosition; both are used only while
 * ContactListManager.listMode is 3.
 */
private int savedOffset;

/**
 * Second position and offset pair, used only while ContactListManager.listMode is 2, so each mode
 * returns to its own scroll spot.
 */
private int savedPosition2;
private int savedOffset2;

/**
 * Receivers
 */

// Receiving of session updated broadcast
private BroadcastReceiver sessionReceiver =
        new SessionReceiver(this);

// Broadcast receiver for notifications
private BroadcastReceiver actionReceiver =
        new IMSessionsActionReceiver(this);

/**
 * Returns the same dialog it stores, so a caller can assign and use it in a single expression.
 */
public static ProgressDialog setProgressDialog(final ProgressDialog progressDialog) {
    IMSessionsActivity.progressDialog = progressDialog;

    return progressDialog;
}

public static ListView getListView(final IMSessionsActivity imSessionsActivity) {
    return imSessionsActivity.listView;
}

public static void logStatus(final String s, final String s2) {
    IMSessionsActivity.writeStatusLog(s, s2);
}

public static void showDialogFor(final IMSessionsActivity imSessionsActivity, final int n) {
    imSessionsActivity.showDialogFragment(n);
}

public static void openGroupChatOf(final IMSessionsActivity imSessionsActivity, final String s) {
    imSessionsActivity.openGroupChat(s);
}

public static void openChatFor(final IMSessionsActivity imSessionsActivity, final String s, final String s2, final boolean b) {
    imSessionsActivity.openChatIntent(s, s2, b);
}

public static void showSearchResultsOf(final IMSessionsActivity imSessionsActivity, final ArrayList list, final ArrayList list2, final String s) {
    imSessionsActivity.showSearchResults(list, list2, s);
}

public static EditText getSearchField(final IMSessionsActivity imSessionsActivity) {
    return imSessionsActivity.searchField;
}

public static void openIMChatOf(final IMSessionsActivity imSessionsActivity, final String s) {
    imSessionsActivity.openIMChat(s);
}

public static void reloadSessionsOf(final IMSessionsActivity imSessionsActivity) {
    imSessionsActivity.reloadSessions();
}

public static void deleteSessionOf(final IMSessionsActivity imSessionsActivity, final String s) {
    imSessionsActivity.deleteSession(s);
}

public static Handler getHandler(final IMSessionsActivity imSessionsActivity) {
    return imSessionsActivity.handler;
}

public static String getCurrentChatId(final IMSessionsActivity imSessionsActivity) {
    return imSessionsActivity.currentChatId;
}

public static ProgressDialog getProgressDialog() {
    return progressDialog;
}

/**
 * Returning false here, and from onCreateOptionsMenu, keeps the options menu from ever being
 * shown.
 */
@Override
public boolean onPrepareOptionsMenu(final Menu menu) {
	return false;
}

@Override
protected void onCreate(final Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    context = this;

    // Views must be bound before refreshScreen, which reads listView, searchField and titleView;
    // the default sender is cleared before the first load.
    initViews();
    clearDefaultSender();
    refreshScreen();
    registerReceivers();
}

@Override
protected void onResume() {
    super.onResume();

    AppLog.logScreen(this);

    refreshScreen();

   	applyLabels();
    // Registered on each resume and unregistered in onPause, so sessionReceiver only hears this
    // action while the screen is in front.
    registerReceiver(sessionReceiver, new IntentFilter(CallManager.callActionPreventOver3G));


    // Titles and the unread badge are refreshed on every resume, since chats may have changed
    // while another screen was open.
    ImManager.refreshSessionTitles();

    // Update contacts unread messages counter.
    ImManager.updateUnreadBadge();

    // Makes the current adapter redraw its rows after the title and badge updates above.
    if (sessionAdapter != null) {
    	sessionAdapter.notifyDataSetChanged();
    }
}

@Override
public void onWindowFocusChanged(final boolean hasFocus) {

	super.onWindowFocusChanged(hasFocus);

	if (hasFocus) {
		final InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

		// Hides the keyboard each time the window gains focus; both the focused view's token and
		// the search field's token are used.
		if ((getCurrentFocus() != null) && (getCurrentFocus().getWindowToken() != null)) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
		}
	}

	// When the static flag is set, history is reloaded with loading cleared first, labels are
	// reapplied and the list is rebuilt; the flag is then cleared so this runs once per set.
	if (needsRefresh) {
		ImHistoryStore.loading = false;
		ImHistoryStore.reloadAllChats();
		applyLabels();
		refreshScreen();
		needsRefresh = false;
	}
}

@Override
public void onConfigurationChanged(final Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
}

// Back goes to the home screen instead of closing the activity.
@Override
public boolean onKeyDown(final int keyCode, final KeyEvent event) {
    boolean rv = false;

    switch (keyCode) {
    case KeyEvent.KEYCODE_BACK:
		// Back opens the home screen instead of finishing, and returning true consumes the key, so
		// this activity stays in the back stack.
		final Intent intent=new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		rv = true;
		break;

    default:
        rv = super.onKeyDown(keyCode, event);
        break;
    }

    return rv;
}

/**
 * Options menu
 */

@Override
public boolean onCreateOptionsMenu(final Menu menu) {
    return (false);
}

@Override
public boolean onOptionsItemSelected(final MenuItem item) {
    return (true);

}

/**
 * Context menu
 */

@Override
public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo)
{
    super.onCreateContextMenu(menu, v, menuInfo);

    // Blocked rows are offered items 21 and 23 (group session and group settings), other rows 20
    // and 22; onContextItemSelected switches on these same ids.
    final Conversation item=getConversationAt(((AdapterView.AdapterContextMenuInfo)menuInfo).position);

    if (item.isBlocked()) {
    	menu.add(0, 21, 0, StringIds.groupSessionMenuTitle);
    	menu.add(0, 23, 1, StringIds.groupSettingsMenuTitle);
    } else {
    	menu.add(0, 20, 0, StringIds.sessionMenuTitle);
    	menu.add(0, 22, 1, StringIds.viewContactMenuTitle);
    }
}

/**
 * Reads whichever adapter the list holds at the moment and returns null when the position is out
 * of range, so callers must check for null.
 */
private Conversation getConversationAt(final int position) {
    Conversation item;

    try {
    	item=(Conversation)listView.getAdapter().getItem(position);
    } catch (final IndexOutOfBoundsException ex) {
        ex.printStackTrace();

        item=null;
    }

    return (item);
}

@Override
public boolean onContextItemSelected(final MenuItem menuItem) {

    final Conversation item=getConversationAt(((AdapterView.AdapterContextMenuInfo)menuItem.getMenuInfo()).position);

    if (item == null) {
    	return (false);
    }

    // Blocked rows are cast to ChatSession and identified by chat id, others by address; the
    // dialogs later read this value through getCurrentChatId.
    selectedBlocked = item.isBlocked();

    if (!item.isBlocked()) {
    	currentChatId = item.getAddress();
    } else {
    	currentChatId = ((ChatSession)item).getChatId();
    }

    switch (menuItem.getItemId()) {

    // Items 21 and 20 open dialog codes 4 and 3; the isFinishing check keeps a fragment from being
    // added to a closing activity, and the item counts as handled either way.
    case 21:
    	if(!isFinishing())
    	showDialogFragment(4);
    	return (true);

    case 20:
    	if(!isFinishing())
    	showDialogFragment(3);
    	return (true);

    case 22:
        // Opens the contact in VIEW mode only when the buddy map is present and holds the chosen
        // id.
        if ((BuddyManager.buddies != null) && (BuddyManager.buddies.containsKey(currentChatId))) {
    	   final Buddy buddy=(Buddy)BuddyManager.buddies.get(currentChatId);

           Intent intent=null;

           if (buddy != null) {
    	      intent = ViewContactActivity.contactIntent(this, ContactMode.VIEW, buddy.getContact().getId());
           }

           intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
           startActivity(intent);
        }

        return (true);

    case 23:
    	// Opened for result with request code 18, but onActivityResult only handles 1379, so this
    	// result is not acted on.
    	selectedContactId = currentChatId;
    	final Intent intent = new Intent(IMSessionsActivity.this,IMSettingsActivity.class);
		intent.putExtra("isGroupChat",true);
		intent.putExtra("contactId", selectedContactId);
		startActivityForResult(intent, 18);

    	return (true);

    default:
    	return super.onContextItemSelected(menuItem);
    }
}

/**
 * Catching interactions
 */

@Override
public void onClick(final View v) {

    // Only the add-chat button is handled here; clicks from any other view do nothing.
    if (v.getId() == addChatButton.getId()) {
    	ContactListManager.unreadCount = 6;
    	openContactPicker();
    }
}

@Override
protected void onActivityResult(final int requestCode_, final int resultCode, final Intent data) {
    // 1379 is the request code used by openContactPicker.
    switch (requestCode_) {
    case 1379: {

    	if (resultCode == Activity.RESULT_OK) {

    		// A single pick opens a one-to-one chat with pickedContact; a group pick hands every
    		// picker extra to the group name screen.
    		if (!data.getBooleanExtra("isGroupChat", false)) {
	    		selectedContactId = data.getStringExtra("pickedContact");
    			openIMChat(selectedContactId);
    		} else {
    			openGroupNameSetup(selectedContactId, data.getExtras());
    		}
    	}

        break;
    }
    }
}

@Override
protected void onPause() {
    super.onPause();

    // Unregistering a receiver that is not registered throws, so the failure is caught and printed
    // rather than stopping onPause.
    try {
    	unregisterReceiver(sessionReceiver);
    } catch (final Exception ex) {
        ex.printStackTrace();
    }
}

@Override
protected void onStop() {

	super.onStop();
	MyApplication.scheduleIdleTimeout(this);
}

@Override
protected void onDestroy() {
	super.onDestroy();

    // actionReceiver is registered both through LocalBroadcastManager and through the activity
    // context, so it is removed from both.
    try {
        // Stop actionReceiver events.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
        unregisterReceiver(actionReceiver);

        // Stop AsyncTask.
        if ((searchTask != null) && (searchTask.getStatus() == AsyncTask.Status.RUNNING)) {
            searchTask.cancel(true);
        }

        // Dismiss already Loading Dialog
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // Drops any what 0 messages still queued for SessionDismissHandler.
        if (handler != null) {
           handler.removeMessages(0);
        }

    } catch (final Exception ex) {
        ex.printStackTrace();
    }

    MyApplication.bringInCallToFront(this);
}

/**
 * Open IM chat activity.
 */

private void openIMChat(final String contactId) {
    // FLAG_ACTIVITY_CLEAR_TOP reuses an existing IMActivity in the task and removes the activities
    // above it instead of stacking a new copy.
    final Intent intent = new Intent(IMSessionsActivity.this, IMActivity.class);
    intent.putExtra("contactId", contactId);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
}

private void openGroupChat(final String contactId) {
    final Intent intent = new Intent(IMSessionsActivity.this, GroupIMActivity.class);
    intent.putExtra("contactId", contactId);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
}

private void openGroupNameSetup(final String contactId, final Bundle extras)
{
    final Intent intent = new Intent(IMSessionsActivity.this, GroupIMSetNameActivity.class);
    intent.putExtra("contactId", contactId);
    // The picker extras are copied after contactId, so a contactId key inside them replaces the
    // value set just above.
    intent.putExtras(extras);

    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
}


/**
 * Open IM Chat
 *
 * @param contactId
 *            to open a chat window with.
 * @param highItemId
 *            item to highlight with.
 */

private void openChatIntent(final String contactId, final String highItemId, final boolean isGroupChat) {

	final Intent intent;
	// Group sessions go to GroupIMActivity and others to IMActivity; highItemId is passed along
	// for the chat screen to highlight.
	if (isGroupChat) {
		intent = new Intent(this, GroupIMActivity.class);
	} else {
		intent = new Intent(this, IMActivity.class);
	}

	intent.putExtra("contactId",contactId);
	intent.putExtra("highItemId", highItemId);

	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	startActivity(intent);
}

// Bind activity's views.
private void initViews() {

    // requestWindowFeature has to run before setContentView, or Android throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(LayoutIds.imSessions);

    // Messages posted to this handler are processed on the main thread by SessionDismissHandler.
    handler = new Handler(getMainLooper(), new SessionDismissHandler(this));

    // Bind views.
    listView = (ListView)findViewById(ViewIds.sessionList);
    listView.setOnItemClickListener(new SessionItemClickListener(this));

    clearButton = findViewById(ViewIds.clearSearchButton);

    titleView = (TextView)findViewById(ViewIds.title);
    addChatButton = (ImageView)findViewById(ViewIds.addChatButton);
    addChatButton.setOnClickListener(this);

    emptyView = (TextView)findViewById(android.R.id.empty);

    searchField = (EditText)findViewById(ViewIds.searchField);
    // The field is cleared before the watcher is attached, so this reset does not trigger
    // refreshScreen in the middle of onCreate.
    searchField.setText("");
    searchField.addTextChangedListener(this);
    searchField.setOnEditorActionListener(new SearchEditorActionListener(this));

    clearButton.setOnClickListener(new ClearTextClickListener(this));
}

// Apply labels to views.
private void applyLabels() {

    titleView.setText(StringIds.sessionsTitle);
    emptyView.setText(StringIds.noSessionsText);

    searchField.setHint(StringIds.searchHint);
}

// Decide what to show / hide depending on search filter value.
// Called from refreshScreen().
private boolean refreshSearchState() {

    // Returns true only when the field has text and a search was started. With empty text it
    // resets the last term and the stored results and reloads the sessions. A missing field or
    // missing text returns false and changes nothing.
    boolean rv = false;

    if ((searchField != null) && (searchField.getText() != null)) {
        final String text = searchField.getText().toString();

        if (!TextUtils.isEmpty(text)) {
        	// Shows the clear icon on the right only while there is text to clear.
        	searchField.setCompoundDrawablesWithIntrinsicBounds(DrawableRes.searchIcon, 0, DrawableRes.clearSearchIcon, 0);
            updateSearchVisibility(text);

            rv = true;

        } else {
        	ImManager.lastSearchTerm = "";

	        searchField.setCompoundDrawablesWithIntrinsicBounds(DrawableRes.searchIcon, 0, 0, 0);
	        ImManager.searchResults.clear();
            reloadSessions();
        }
    }

    return (rv);
}

// Decide if to start search and / or apply visibility change to
// a list.
private void updateSearchVisibility(final String text) {
	if (TextUtils.isEmpty(text)) {
		listView.setVisibility(View.GONE);
	} else {
        startSearch();
	}
}

/**
 * Searching section
 */

public void startSearch() {
    runSearch();
}

// Run actual search.
public void runSearch() {
    // Stop already running AsyncTask.
    if ((searchTask != null) && (searchTask.getStatus() == AsyncTask.Status.RUNNING)) {
        searchTask.cancel(true);
    }

    final String searchRequest = searchField.getText().toString();

    // SearchTask gets this activity and the current text as its only parameter.
    searchTask = new SearchTask(this).execute(new String[]{ searchRequest });
}

// Setup callback to encapsulate search results appearance.
private void showSearchResults(final ArrayList list, final ArrayList list2,
        final String lastSearchRequest) {

    // The adapter takes list2 before list, the reverse of this method's parameter order.
    searchAdapter = new SearchResultAdapter(IMSessionsActivity.this, list2, list, listView, lastSearchRequest);

    // With no active account the list gets no adapter, so it shows no rows and the empty view is
    // shown.
    if (AccountManager.getActiveAccountId() != null) {
        listView.setAdapter(searchAdapter);
    } else {
        listView.setAdapter(null);
    }

    if ((listView.getAdapter() != null) && (listView.getAdapter().getCount() > 0)) {

    	if(emptyView != null)
    		emptyView.setVisibility(View.GONE);
    	else
    		emptyView.setVisibility(View.VISIBLE);
    }
    else {
		if(emptyView != null)
			emptyView.setVisibility(View.VISIBLE);
    }

    // Clearing the listener turns off the long-press menu while search results are listed.
    listView.setOnCreateContextMenuListener(null);
    listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    listView.setItemsCanFocus(false);
    listView.setFocusable(true);
    listView.setClickable(true);
}

/**
 * Organize sessions tab
 */

private void clearDefaultSender() {
    // Resets the shared default sender each time the activity is created.
    ImManager.defaultSender = null;
}

// Setup receivers once, in onCreate(); onDestroy() releases them.
private void registerReceivers() {

    // Each action gets its own filter, all routed to the one actionReceiver; group info actions go
    // through LocalBroadcastManager and the rest through the activity context.
    registerReceiver(actionReceiver, new IntentFilter(ImManager.imReceivedAction));

    registerReceiver(actionReceiver, new IntentFilter(BuddyManager.BUDDY_LIST_DOWNLOADED_ACTION));
    registerReceiver(actionReceiver, new IntentFilter(ImActionNames.buddyAvatarsDownloadedAction));
    registerReceiver(actionReceiver, new IntentFilter(ImActionNames.buddyAvatarUpdatedAction));
    registerReceiver(actionReceiver, new IntentFilter(BuddyManager.BUDDY_PROFILE_UPDATED_ACTION));
    registerReceiver(actionReceiver, new IntentFilter(ImHistoryStore.imHistoryLoadedAction));
    registerReceiver(actionReceiver, new IntentFilter(BuddyManager.BUDDY_STATUS_CHANGED_ACTION));

    LocalBroadcastManager.getInstance(AppConfig.context).registerReceiver(actionReceiver,
            new IntentFilter(GroupInfoActions.ACTION_INFO_UPDATED_SUCCESS));
    LocalBroadcastManager.getInstance(AppConfig.context).registerReceiver(actionReceiver, new IntentFilter(GroupInfoActions.ACTION_INIT_SUCCESS));


    LocalBroadcastManager.getInstance(AppConfig.context).registerReceiver(actionReceiver, new IntentFilter(GroupInfoActions.ACTION_LEAVE_FAIL));
    LocalBroadcastManager.getInstance(AppConfig.context).registerReceiver(actionReceiver, new IntentFilter(GroupInfoActions.ACTION_LEAVE_SUCCESS));

    LocalBroadcastManager.getInstance(AppConfig.context).registerReceiver(actionReceiver,
    		new IntentFilter(GroupInfoActions.ACTION_DELETE_AND_LEAVE_FAIL));

    LocalBroadcastManager.getInstance(AppConfig.context).registerReceiver(actionReceiver,
    		new IntentFilter(GroupInfoActions.ACTION_DELETE_AND_LEAVE_SUCCESS));

    LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(actionReceiver,
    		new IntentFilter(GroupInfoActions.ACTION_CHANGE_NAME_FAIL));

    LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(actionReceiver,
    		new IntentFilter(GroupInfoActions.ACTION_CHANGE_NAME_SUCCESS));


    registerReceiver(actionReceiver, new IntentFilter(BuddyManager.BUDDY_PROFILE_AND_AVATAR_RECEIVED_ACTION));
    registerReceiver(actionReceiver, new IntentFilter(BuddyManager.BUDDY_GET_PROFILE_AND_AVATAR_FAILED_ACTION));
}

// Load session list and decide what to show in certain moment.
// Called from onResume().
public void refreshScreen() {
	// refreshSearchState runs while this log message is built, so its side effects, such as
	// starting a search, happen here as well.
	AppLog.d("Test", ">> Test im action 2: "+refreshSearchState());
    // A true result means a search is running, so the session list setup below is skipped.
    if (!refreshSearchState()) {
        // Fill in or reload sessions tab depending on condition.
        saveScrollPosition();
        reloadSessions();

        final String intentAction = getIntent().getAction();

        // When the screen is opened with ACTION_PICK, the title changes to the pick-contact text.
        if (!TextUtils.isEmpty(intentAction) &&  intentAction.equals(Intent.ACTION_PICK)) {
           titleView.setText(StringIds.pickContactTitle);
        }

        listView.setOnCreateContextMenuListener(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setItemsCanFocus(false);
        listView.setFocusable(true);
        listView.setClickable(true);
        registerForContextMenu(listView);

        ActivityCompat.invalidateOptionsMenu(this);

        restoreScrollPosition();
        refreshSearchState();
    }
}

private void reloadSessions() {

	// Fill in sessions from ImManager.
	final ArrayList sessions = loadSessions();
	// A new adapter is built on every reload instead of updating the old one.
	sessionAdapter = new SessionListAdapter(IMSessionsActivity.this, sessions, listView);

	if (AccountManager.getActiveAccountId() != null) {
		listView.setAdapter(sessionAdapter);
	} else {
	    listView.setAdapter(null);
	}

	if ((listView.getAdapter() != null) && (listView.getAdapter().getCount() > 0)) {
		if(emptyView != null)
			emptyView.setVisibility(View.GONE);
		else
			emptyView.setVisibility(View.VISIBLE);
	}
	else {
		if(emptyView != null)
			emptyView.setVisibility(View.VISIBLE);
	}

	listView.setOnCreateContextMenuListener(this);
	listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	listView.setItemsCanFocus(false);
	listView.setFocusable(true);
	listView.setClickable(true);
	registerForContextMenu(listView);

	ActivityCompat.invalidateOptionsMenu(this);
}

/**
 * Returns an empty list when ImManager.sessions is null; otherwise returns the sessions sorted by
 * ImManager.sortSessionsByLastTime.
 */
public ArrayList loadSessions() {

	// Fill in sessions from ImManager.
	ArrayList sessions = new ArrayList();
	if (ImManager.sessions != null) {
			sessions = ImManager.sortSessionsByLastTime(ImManager.sessions);

			// On this pass each non-blocked session's address is set again to its current value;
			// any exception ends the loop silently and the sorted list is still returned.
			if (initialLoad) {
				try {
					for (final Conversation session : (ArrayList<Conversation>)sessions) {
						if (!session.isBlocked()) {
							session.setAddress(session.getAddress());
						}
					}
    			} catch (final Exception ex) {
		    	}
		   		initialLoad = true;
    		}
	}

	return (sessions);
}

// Save scroll position and offset.
private void saveScrollPosition() {

	// Only list modes 3 and 2 save anything. Example: if row 5 is the first visible one and its
	// top sits at -12 px, restoreScrollPosition calls setSelectionFromTop(5, -12).
	if (ContactListManager.listMode == 3) {
		savedPosition = listView.getFirstVisiblePosition();

		final View sessionList = listView.getChildAt(0);
		savedOffset = (sessionList != null ? sessionList.getTop() : 0);

	} else if (ContactListManager.listMode == 2) {
		savedPosition2 = listView.getFirstVisiblePosition();

		final View sessionList = listView.getChildAt(0);
		savedOffset2 = (sessionList != null ? sessionList.getTop() : 0);
	}
}

// Retore scroll position and offset.
private void restoreScrollPosition() {
	if (ContactListManager.listMode == 3) {
		listView.setSelectionFromTop(savedPosition, savedOffset);

	} else if (ContactListManager.listMode == 2) {
		listView.setSelectionFromTop(savedPosition2, savedOffset2);
	}
}

// Delete the specified session.
private void deleteSession(final String contactId) {

   	// The history key is built as "im_" + account id + "_" + stripped contact, e.g. account "a1"
   	// with contact "bob" gives "im_a1_bob". Only when that history exists is the background
   	// dropped, a success toast shown and the list reloaded.
   	if (ImHistoryStore.hasHistory("im_" + AccountManager.getActiveAccountId() + "_" + BuddyManager.stripDomain(contactId))) {

		removeBackground(contactId);

	    Toast.makeText(this, this.getString(StringIds.sessionDeletedText),
	            Toast.LENGTH_SHORT).show();

	    reloadSessions();

    } else {
	   Toast.makeText(this, this.getString(StringIds.sessionDeleteFailedText),
	           Toast.LENGTH_SHORT).show();
    }
}

// Switch message background image to the default one.
private void removeBackground(final String contactId) {
    ImTaskManager.dropBackgroundImage(contactId);
}

// Start ContactListActivity to pick a buddy to start IM with.
private void openContactPicker() {
    final Intent intent = new Intent(this, ContactListActivity.class);

    final Bundle bundle = new Bundle();
	 // Opened with ACTION_PICK and request code 1379, so the choice returns through
	 // onActivityResult.
	 bundle.putBoolean("com.tcell.sessions.participants", true);
    intent.putExtras(bundle);

    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.setAction(Intent.ACTION_PICK);
    startActivityForResult(intent, 1379);
}

private static void writeStatusLog(final String text, final String senderId) {
}


private void showDialogFragment(final int dialogcode) {
	// Each call adds a new fragment carrying the dialog code in its arguments;
	// commitAllowingStateLoss lets the commit go through even after the state has been saved,
	// where commit would throw.
	final IMSessionsDialogFragment newFragment = new IMSessionsDialogFragment(this);

	final Bundle args = new Bundle();
	args.putInt("tj.tcell_DIALOG_CODE_KEY", dialogcode);
	newFragment.setArguments(args);

	final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	ft.add(newFragment, "wirofonDialogFragment");
	ft.commitAllowingStateLoss();
}

@Override
public void beforeTextChanged(final CharSequence charSequence, final int x, final int y, final int z) { }

@Override
public void onTextChanged(final CharSequence charSequence, final int after, final int x, final int y) { }

@Override
public void afterTextChanged(final Editable editable) {
	// Runs after every edit, so each keystroke either starts a new search or restores the full
	// session list.
	refreshScreen();
}

}
