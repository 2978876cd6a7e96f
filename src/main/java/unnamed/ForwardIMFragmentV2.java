/*
 * Lists chat sessions that a message can be forwarded to, ordered by last activity, and switches
 * to search matches while the search box holds text. Every text edit and every registered
 * broadcast goes through refresh. With text, refresh starts a ProfileLoadTask whose results come
 * back through showSearchResults; with an empty box, it rebuilds the session list and restores its
 * scroll position. Tapping a row either opens a one-to-one or group chat screen with the message
 * and chat ids from the fragment arguments, or, through the item listener, shows a dialog on the
 * activity. The receiver is registered in onResume and removed in onPause.
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import tj.tcell.client.android.phone.common.ui.messaging.im.GroupIMActivity;
import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;
import tj.tcell.client.android.phone.common.ui.messaging.im.forwarding.ForwardIMActivity;

public class ForwardIMFragmentV2 extends Fragment implements TextWatcher {

	/**
	 * Set in onAttach. The host must be a ForwardIMActivity, or the cast throws; the item listener
	 * also uses it to show its dialog.
	 */
	ForwardIMActivity activity;

	/**
	 * Both are read from the fragment arguments in onViewCreated and passed unchanged as extras on
	 * each chat intent.
	 */
	private String msgId = null;
	private String chatId = null;

	ListView resultList;
	EditText searchInput;
	private AsyncTask searchTask;
	private TextView emptyView;
	private View clearButton;

	/**
	 * refresh compares the list's current adapter with this field by reference to tell whether the
	 * contact list is showing, so it must hold the instance that was last installed.
	 */
	private SessionListAdapter contactAdapter = null;
	private SearchResultAdapter searchAdapter = null;

	private String pendingQuery = null;
	/**
	 * Saved first row and pixel offset, one pair each for list modes 2 and 3; other modes save
	 * nothing.
	 */
	private int savedPosition2 = 0;
	private int savedTop2 = 0;
	private int savedPosition3 = 0;
	private int savedTop3 = 0;

	/**
	 * One receiver instance serves all nine filters added in registerReceivers.
	 */
	private BroadcastReceiver forwardReceiver = new ForwardIMReceiverV2(this);

	public ForwardIMFragmentV2() {}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// getArguments must be non-null here. This runs after onCreateView, so the first refresh
		// happens before these ids are set; they are only read once a row is tapped.
		msgId = getArguments().getString("com.argela.tcell_FORWADED_ITEM_MSGID_KEY");
		chatId = getArguments().getString("com.argela.tcell_FORWADED_ITEM_REMOTE_URI_KEY");

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (ForwardIMActivity) activity;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(LayoutIds.forwardImFragment, container, false);

		initViews(v, savedInstanceState);
		setEmptyText();

		// initViews must run first so resultList and searchInput exist. The box is empty at this
		// point, so this call shows the contact list.
		refresh();
		return v;
	}

	@Override
	public void onResume() {

		super.onResume();
		registerReceivers();
	}

	@Override
	public void onPause() {
		super.onPause();

		// One unregister call removes the receiver from all of its filters. The catch handles the
		// IllegalArgumentException thrown when the receiver was never registered.
		try {
			activity.unregisterReceiver(forwardReceiver);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	private void initViews(View v, Bundle savedInstanceState) {
		resultList = (ListView) v.findViewById(ViewIds.resultListView);
		resultList.setOnItemClickListener(new ForwardItemClickListenerV2(this));
		emptyView = (TextView) v.findViewById(android.R.id.empty);

		searchInput = (EditText) v.findViewById(ViewIds.searchInputView);
		// The text is reset before the watcher is attached, so this does not trigger refresh.
		searchInput.setText("");
		searchInput.addTextChangedListener(this);
		searchInput.setOnEditorActionListener(new KeyboardHideListenerV2(this));
		searchInput.clearFocus();

		clearButton = v.findViewById(ViewIds.clearButtonView);
		clearButton.setOnClickListener(new ClearInputClickListenerV2(this));

	}

	/**
	 * Plain contacts open IMActivity and groups open GroupIMActivity, and both get the same three
	 * extras. FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of the target screen in the task
	 * and drops the screens above it.
	 */
	public void openChat(String contactID, boolean isGroup) {
		Intent im_intent = null;
		if(!isGroup) {
			im_intent = new Intent(AppConfig.context,IMActivity.class);
			im_intent.putExtra("contactId", contactID);
			im_intent.putExtra("msgId", msgId);
			im_intent.putExtra("chatId", chatId);
			im_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(im_intent);
		} else {
			im_intent = new Intent(AppConfig.context,GroupIMActivity.class);

			im_intent.putExtra("contactId", contactID);
			im_intent.putExtra("msgId", msgId);
			im_intent.putExtra("chatId", chatId);
			im_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(im_intent);
		}
	}

	private void setEmptyText() {
		emptyView.setText(StringIds.noContactsFound);
	}

	/**
	 * Each call adds the same receiver under a different filter, so any of nine actions reaches
	 * ForwardIMReceiverV2.
	 */
	private void registerReceivers() {
		activity.registerReceiver(forwardReceiver, new IntentFilter(ImManager.imReceivedAction));
		activity.registerReceiver(forwardReceiver, new IntentFilter(BuddyManager.BUDDY_LIST_DOWNLOADED_ACTION));
		activity.registerReceiver(forwardReceiver, new IntentFilter(ImActionNames.buddyAvatarsDownloadedAction));
		activity.registerReceiver(forwardReceiver, new IntentFilter(ImActionNames.buddyAvatarUpdatedAction));
		activity.registerReceiver(forwardReceiver, new IntentFilter(BuddyManager.BUDDY_PROFILE_UPDATED_ACTION));
		activity.registerReceiver(forwardReceiver, new IntentFilter(ImHistoryStore.imHistoryLoadedAction));
		activity.registerReceiver(forwardReceiver, new IntentFilter(BuddyManager.BUDDY_STATUS_CHANGED_ACTION));
		activity.registerReceiver(forwardReceiver, new IntentFilter(BuddyManager.BUDDY_PROFILE_AND_AVATAR_RECEIVED_ACTION));
		activity.registerReceiver(forwardReceiver, new IntentFilter(BuddyManager.BUDDY_GET_PROFILE_AND_AVATAR_FAILED_ACTION));
	}

	/**
	 * With text in the box, applyFilter starts a search and returns true, and nothing else happens
	 * here. With an empty box, the contact adapter is rebuilt, the list is set up for a context
	 * menu, and the saved scroll position is put back. Example: typing "a" takes the first path,
	 * and deleting it again takes the second.
	 */
	public void refresh() {
		// Scroll is saved only while the contact list is showing, so a search-result offset never
		// overwrites it. On the first call both adapters are null, so this branch is taken then
		// too.
		if(resultList.getAdapter() == contactAdapter) {
			saveScrollState();
		}
		if(!applyFilter()) {
			updateContactAdapter();


			ListView list = resultList;
			list.setOnCreateContextMenuListener(this);
			list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			list.setItemsCanFocus(false);
			list.setFocusable(true);
			list.setClickable(true);

			registerForContextMenu(resultList);
			ActivityCompat.invalidateOptionsMenu(activity);
			// This runs before the scroll restore. If the box is still empty, it takes the
			// contact-list branch again.
			applyFilter();
			restoreScrollState();
		} 
	}

	/**
	 * Returns true only when the box has text. Otherwise it clears the shared last search term and
	 * the shared result list and shows the contact list itself.
	 */
	private boolean applyFilter() {
		boolean hasFilter = false;
		if(this.searchInput == null || this.searchInput.getText() == null) {
			return false;
		}
		String searchTerm = searchInput.getText().toString();

		if(!TextUtils.isEmpty(searchTerm)) {	//pattern mode
			// The clear icon on the right is shown only while there is text to clear.
			this.searchInput.setCompoundDrawablesWithIntrinsicBounds(
					ChatResources.searchIconRes,
					0,
					ChatResources.clearIconRes,
					0
					);	
			showQueryState(searchTerm);
			hasFilter = true;	//there is an active filter for that mode.
		} else {	//contact list mode: searchInput=""
			ImManager.lastSearchTerm = "";
			searchInput.setCompoundDrawablesWithIntrinsicBounds(ChatResources.searchIconRes, 0, 0, 0);
			ImManager.searchResults.clear();
			updateContactAdapter();
		}
		return hasFilter;
	}


	private void showQueryState(String searchTerm) {
		if(TextUtils.isEmpty(searchTerm)) {
			resultList.setVisibility(View.GONE);
		} else {
			startSearch();
		}
	}

	public void startSearch() {
		runSearch();
	}

	/**
	 * Cancels a task that is still running, so only the newest query delivers results; a task
	 * still pending or already finished is left alone. The query is read from the box again here
	 * and handed to ProfileLoadTask as a one-element String array.
	 */
	public void runSearch() {
		if(searchTask != null) {
			if(searchTask.getStatus() == AsyncTask.Status.RUNNING) {
				searchTask.cancel(true);
			}
		}
		String query = searchInput.getText().toString();
		searchTask = new ProfileLoadTask(this).execute(new String[]{query});
	}

	/**
	 * The adapter is given an empty group list, so only the contact matches are listed. With no
	 * active account, the list gets no adapter and the empty view is shown.
	 */
	void showSearchResults(ArrayList contacts, ArrayList groups, String query) {

		ArrayList emptyGroups = new ArrayList<Object>();
		searchAdapter = new SearchResultAdapter(activity, contacts, emptyGroups, resultList, query);
		if(AccountManager.getActiveAccountId() != null) {
			resultList.setAdapter(searchAdapter);
		} else {
			resultList.setAdapter(null);
		}
		if(resultList.getAdapter() != null && resultList.getAdapter().getCount() > 0) {
			if(emptyView != null) {
				emptyView.setVisibility(View.GONE);
			} else {
				emptyView.setVisibility(View.VISIBLE);
			}
		} else {
			if(emptyView != null) {
				emptyView.setVisibility(View.VISIBLE);
			}
		}

		ListView list = resultList;
		// Search rows get no context menu, while the contact list uses this fragment as its menu
		// listener.
		list.setOnCreateContextMenuListener(null);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setItemsCanFocus(false);
		list.setFocusable(true);
		list.setClickable(true);

	}

	/**
	 * Returns an empty list while the manager has no sessions; otherwise the sessions are ordered
	 * by their last activity time.
	 */
	public ArrayList getContacts() {
		ArrayList list = new ArrayList();
		if(ImManager.sessions != null) {
			list = ImManager.sortSessionsByLastTime(ImManager.sessions);
		}
		return list;
	}

	/**
	 * Stores the first visible row and its pixel top for the current list mode. Example: if row 5
	 * is scrolled so its top sits at -12, the saved values are 5 and -12, and setSelectionFromTop
	 * later puts the list back at exactly that offset.
	 */
	private void saveScrollState() {
		if(ContactListManager.listMode == 3) {
			savedPosition3 = resultList.getFirstVisiblePosition();
			View view = resultList.getChildAt(0);
			savedTop3 = (view == null)? 0 : view.getTop();
		} else if(ContactListManager.listMode == 2) {
			savedPosition2 = resultList.getFirstVisiblePosition();
			View view = resultList.getChildAt(0);
			savedTop2 = (view == null)? 0 : view.getTop();
		}
	}

	private void restoreScrollState() {
		if(ContactListManager.listMode == 3) {
			resultList.setSelectionFromTop(savedPosition3, savedTop3);
		} else if(ContactListManager.listMode == 2) {
			resultList.setSelectionFromTop(savedPosition2, savedTop2);
		}
	}

	/**
	 * Builds a new adapter on each call, which also updates the reference that refresh compares
	 * against.
	 */
	private void updateContactAdapter() {
		ArrayList sessions = getContacts();
		contactAdapter = new SessionListAdapter(activity, sessions, resultList);
		if(AccountManager.getActiveAccountId() != null) {
			resultList.setAdapter(contactAdapter);
		} else {
			resultList.setAdapter(null);
		}
		if(resultList.getAdapter() != null && resultList.getAdapter().getCount() > 0) {
			if(emptyView != null) {
				emptyView.setVisibility(View.GONE);
			} else {
				emptyView.setVisibility(View.VISIBLE);
			}
		} else {
			if(emptyView != null) {
				emptyView.setVisibility(View.VISIBLE);
			}
		}

		ListView list = resultList;
		list.setOnCreateContextMenuListener(this);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setItemsCanFocus(false);
		list.setFocusable(true);
		list.setClickable(true);

	}

	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * Every edit runs refresh, including the one made by the clear button, so each keystroke
	 * starts a new search.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		refresh();
	}


}
