/*
 * Contact picker page of the forwarding screen: it lists contacts or search hits, lets taps toggle
 * names in the shared static ContactListManager.tempList, and sends the picked names to a single
 * chat or to the group naming screen. The helper listeners and ForwardReceiver reach into its
 * package-private fields and call refreshList, updatePickedGrid and finishForwarding. Order
 * matters: onAttach stores the activity, onCreateView binds views and builds the list,
 * onViewCreated then reads the message and chat ids, and onResume/onPause register and unregister
 * the receiver. Each search edit runs refreshList, which shows either search results or the full
 * list with its scroll position kept.
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import tj.tcell.client.android.phone.common.ui.contacts.SideBar;
import tj.tcell.client.android.phone.common.ui.messaging.im.GroupIMSetNameActivity;
import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;
import tj.tcell.client.android.phone.common.ui.messaging.im.forwarding.ForwardIMActivity;

public class ForwardContactsFragment extends Fragment implements
		TextWatcher
{
	/**
	 * Package-private, like searchBox, activity, adapter and needsReload, so the listener and
	 * receiver classes can use them directly.
	 */
	ListView contactList;
	private View clearButton;
	EditText searchBox;

	/**
	 * The sidebar that the user can use to quickly navigate through the contact
	 * list by indexing alphabetically.
	 */
	private SideBar sideBar;
	private TextView nextButton;
	private TextView cancelButton;
	/**
	 * Set in onAttach; used to register receivers, build adapters and fetch the keyboard service
	 * in SearchEditorListener.
	 */
	ForwardIMActivity activity;

	/**
	 * Saved anchor for list mode 3: index of the first visible row and that row's top pixel
	 * offset.
	 */
	private int groupScrollTop;
	private int groupScrollPos;

	/**
	 * One pair shared by list modes 2 and 6, so both modes restore to the same saved spot.
	 */
	private int scrollTop;
	private int scrollPos;
	public GridView pickedGrid;
	public View pickedBar;
	public ContactAdapter adapter;
	/**
	 * Filled from the fragment arguments in onViewCreated and passed on to both chat screens; null
	 * before that.
	 */
	private String msgId = null;
	private String chatId = null;

	// This helps us know whether or not we need to recreate the adapter.
	boolean needsReload = false;
	/**
	 * Built together with this fragment; the same instance is registered for every action in
	 * registerReceivers and removed in onPause.
	 */
	private BroadcastReceiver receiver = new ForwardReceiver(this);

	public ForwardContactsFragment()
	{
		super();
	}

	/**
	 * Registers the one receiver under ten separate filters; the single unregisterReceiver call in
	 * onPause drops all of them at once.
	 */
	public void registerReceivers()
	{
		activity.registerReceiver(receiver,
				new IntentFilter(BuddyManager.BUDDY_LIST_DOWNLOADED_ACTION));
		activity.registerReceiver(receiver, new IntentFilter(
				ContactManager2.ACTION_CONTACT_LIST_DOWNLOAD_FAILED));
		activity.registerReceiver(receiver, new IntentFilter(
				BuddyManager.BUDDY_STATUS_CHANGED_ACTION));
		activity.registerReceiver(receiver, new IntentFilter(
				BuddyManager.USER_STATUS_CHANGE_FAILED_ACTION));
		activity.registerReceiver(receiver,
				new IntentFilter(ImActionNames.buddyAvatarsDownloadedAction));
		activity.registerReceiver(receiver,
				new IntentFilter(ImActionNames.buddyAvatarUpdatedAction));
		activity.registerReceiver(receiver, new IntentFilter(
				BuddyManager.BUDDY_PROFILE_AND_AVATAR_RECEIVED_ACTION));
		activity.registerReceiver(receiver,
				new IntentFilter(BuddyManager.BUDDY_DELETED_ACTION));
		activity.registerReceiver(receiver, new IntentFilter(
				RegistrationManager.unregisteredAction));
		activity.registerReceiver(receiver, new IntentFilter(
				BuddyManager.SUBSCRIBER_LIST_DOWNLOADED_ACTION));
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onAttach(Activity a)
	{
		super.onAttach(a);

		// The cast throws ClassCastException if this fragment is attached to any other activity
		// type.
		this.activity = (ForwardIMActivity) a;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Registration follows the resume/pause pair, so broadcasts sent while the page is paused
		// are not delivered to it.
		registerReceivers();
		// Mode 6 selects the scrollPos/scrollTop pair in saveScroll and restoreScroll.
		ContactListManager.listMode = 6;
	}

	@Override
	public void onPause()
	{
		super.onPause();

		try
		{
			// unregisterReceiver throws IllegalArgumentException when the receiver is not
			// registered; the catch only prints it so onPause always completes.
			activity.unregisterReceiver(receiver);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View v = inflater.inflate(LayoutIds.forwardContacts, container, false);

		// Views must be bound first, because setupSearchHint and refreshList use searchBox,
		// sideBar and contactList.
		bindViews(v, savedInstanceState);
		setupSearchHint();
		refreshList();
		return v;
	}

	// Initialize all the component views.
	private void bindViews(View v, Bundle savedInstanceState)
	{
		contactList = (ListView) v.findViewById(ViewIds.contactList);
		contactList.setSelector(android.R.color.transparent);
		contactList.setOnItemClickListener(new ContactClickListener(this));
		contactList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		contactList.setItemsCanFocus(true);
		contactList.setFocusable(true);
		contactList.setClickable(true);

		pickedBar = v.findViewById(ViewIds.pickedBar);
		pickedBar.setVisibility(View.GONE);

		clearButton = v.findViewById(ViewIds.clearButton);

		try
		{
			LayoutInflater inflater = getLayoutInflater(savedInstanceState);

			// Only the text view from the empty-state layout is handed to the list as its empty
			// view; a failure here is printed and binding continues.
			View footerView = inflater.inflate(LayoutIds.emptyContacts, null);
			View tv = footerView.findViewById(ViewIds.emptyText);

			contactList.setEmptyView(tv);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		sideBar = (SideBar) v.findViewById(ViewIds.sideBar);

		searchBox = (EditText) v.findViewById(ViewIds.searchBox);
		// Cleared before the TextWatcher is attached, so this reset does not itself trigger
		// refreshList.
		searchBox.setText("");
		// From here on every edit reaches afterTextChanged and refreshes the list.
		searchBox.addTextChangedListener(this);
		searchBox.setOnEditorActionListener(new SearchEditorListener(this));
		searchBox.clearFocus();

		clearButton.setOnClickListener(new ClearSearchListener(this));

		pickedGrid = (GridView) v.findViewById(ViewIds.pickedGrid);
		// The grid only displays selections; picks change through taps in the contact list.
		pickedGrid.setClickable(false);

		nextButton = (TextView) v.findViewById(ViewIds.nextButton);

		cancelButton = (TextView) v.findViewById(ViewIds.cancelButton);

		nextButton.setClickable(true);
		nextButton.setOnClickListener(new ForwardClickListener(this));

		cancelButton.setClickable(true);
		cancelButton.setOnClickListener(new CancelClickListener2(this));
	}

	// Opens a chat screen if a user contact was selected.
	private void openIMChat(String contactId)
	{
		// contactId is a single entry from tempList, and msgId/chatId come from the fragment
		// arguments.
		Intent chatIntent = new Intent(AppConfig.context, IMActivity.class);
		chatIntent.putExtra("contactId", contactId);
		chatIntent.putExtra("msgId", msgId);
		chatIntent.putExtra("chatId", chatId);
		// FLAG_ACTIVITY_CLEAR_TOP reuses an IMActivity already in the task, closing activities
		// above it, instead of stacking another.
		chatIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(chatIntent);
	}

	// Opens the group name screen when several contacts were picked.
	private void openGroupChat(String contactId, Bundle bundle)
	{
		Intent chatIntent = new Intent(getActivity(), GroupIMSetNameActivity.class);
		chatIntent.putExtra("contactId", contactId);
		chatIntent.putExtra("isForwarding", true);
		chatIntent.putExtra("msgId", msgId);
		chatIntent.putExtra("chatId", chatId);

		// The bundle carries the picked list under pickedContact; contactId is null when called
		// from finishForwarding.
		chatIntent.putExtras(bundle);
		chatIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(chatIntent, 2);
	}

	private void setupSearchHint()
	{
		try
		{
			// A failure in setting the hint or loading the sidebar letters is printed and ignored,
			// so view creation goes on.
			searchBox.setHint(StringIds.searchHint);

			sideBar.loadLetters();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// Handles the contact search box changing.
	private boolean filterContacts()
	{

		// Returns true only when the box holds text, telling refreshList that search results
		// already fill the list. Example: typing "an" shows the clear icon and runs the search;
		// deleting back to "" shows only the search icon and rebuilds the full list.
		if (searchBox != null && searchBox.getText() != null)
		{
				String fieldStr = searchBox.getText().toString();

				if (!TextUtils.isEmpty(fieldStr))
				{
					searchBox.setCompoundDrawablesWithIntrinsicBounds(
							DrawableRes.searchIcon, 0, DrawableRes.clearIcon, 0);

					runSearch(fieldStr);

					return true;
				}
				else
				{
					searchBox.setCompoundDrawablesWithIntrinsicBounds(
							DrawableRes.searchIcon, 0, 0, 0);

					// Forces buildContactList to make a fresh adapter in place of the
					// search-results adapter still attached.
					needsReload = true;
					buildContactList();

					return false;
				}
			
		}

		return false;
	}

	private void runSearch(String searchString)
	{
		// Rebuilds ContactSearchIndex.searchResults for the query before its size is read below.
		ContactSearchIndex.buildSearchResults(searchString, activity);

		if (TextUtils.isEmpty(searchString))
		{
			contactList.setVisibility(View.GONE);
		}
		else
		{
			// With zero results the list keeps its current visibility, while loadSearchResults
			// still rebinds it.
			if (ContactSearchIndex.searchResults.size() > 0)
			{
				contactList.setVisibility(View.VISIBLE);
			}

			loadSearchResults();
		}
	}

	// Loads a specific query search into the contact list.
	private void loadSearchResults()
	{
		// This local list shadows the contactList field, so the ListView is reached through
		// this.contactList below.
		ArrayList contactList = null;
		
		// Without an active account no adapter is built and the list keeps what it showed.
		if (AccountManager.getActiveAccountId() != null)
			contactList = ContactSearchIndex.getSortedSearchList();

		if (contactList != null)
		{
			adapter = new ContactAdapter(getActivity(), contactList, null, true);
			// A NUMBER_ITEM_CONTACT entry becomes the last row, and ContactClickListener ignores
			// taps on it. lastPosition is the size after that append, e.g. 4 results give 5.
			ContactListItem cone = new ContactListItem(
					ContactType.NUMBER_ITEM_CONTACT);
			contactList.add(cone);
			adapter.lastPosition = contactList.size();

			this.contactList.setAdapter(adapter);
			
			// The side bar appears only when the adapter has rows, and is then tied to the
			// ListView for letter jumps.
			if (adapter.getCount() > 0)
			{
				sideBar.setVisibility(View.VISIBLE);
				
				sideBar.setListView(this.contactList);
			}
			else
			{
				sideBar.setVisibility(View.GONE);
			}
		}
	}

	public void refreshList()
	{
		// With search text the search results stand and no scroll handling runs. Otherwise
		// filterContacts has already rebuilt the list, and this second build reuses that adapter
		// while the scroll position is saved and restored around it.
		boolean inSearchMode = filterContacts();

		if (!inSearchMode)
		{
			saveScroll();
			this.buildContactList();
			restoreScroll();
		}
	}

	private void buildContactList()
	{
		ArrayList list = new ArrayList();
		ArrayList bussinessContactsList = new ArrayList();

		// groupByDisplayName receives an empty list here; its rows plus one trailing
		// NUMBER_ITEM_CONTACT make up the new list.
		list.addAll(ContactListManager
				.groupByDisplayName(bussinessContactsList));
		ContactListItem cone = new ContactListItem(
				ContactType.NUMBER_ITEM_CONTACT);
		list.add(cone);

		// A new adapter is made only when needsReload is set or none exists; otherwise the
		// existing adapter is rebound and the list built above is not used. Clearing needsReload
		// lets the next refresh reuse this adapter.
		if (needsReload)
		{
			adapter = new ContactAdapter(activity, list, null, true);
			needsReload = false;
		}
		else if (adapter == null)
		{
			adapter = new ContactAdapter(activity, list, null, true);
		}

		contactList.setAdapter(adapter);
		
		if (adapter.getCount() > 0)
		{
			sideBar.setVisibility(View.VISIBLE);
			
			sideBar.setListView(contactList);
		}
		else
		{
			sideBar.setVisibility(View.GONE);
		}

		// This second check, on adapter.items, sets the side bar's final visibility and overrides
		// the getCount check above.
		if (adapter.items.size() == 0)
		{
			sideBar.setVisibility(View.GONE);
		}
		else
		{
			sideBar.setVisibility(View.VISIBLE);
		}
	}

	// Keeps the scroll settings when the list is refreshed or updated.
	private void saveScroll()
	{
		// Stores the first visible row and its top offset for the current mode; with no child
		// views the offset is 0. Modes other than 2, 3 and 6 save nothing.
		if (ContactListManager.listMode == 3)
		{
			groupScrollPos = contactList.getFirstVisiblePosition();
			View v = contactList.getChildAt(0);
			groupScrollTop = (v == null) ? 0 : v.getTop();
		}
		else if (ContactListManager.listMode == 2)
		{
			scrollPos = contactList.getFirstVisiblePosition();
			View v = contactList.getChildAt(0);
			scrollTop = (v == null) ? 0 : v.getTop();
		}
		else if (ContactListManager.listMode == 6)
		{
			scrollPos = contactList.getFirstVisiblePosition();
			View v = contactList.getChildAt(0);
			scrollTop = (v == null) ? 0 : v.getTop();
		}
	}

	private void restoreScroll()
	{
		// setSelectionFromTop puts the saved row back at the same pixel offset from the list's
		// top.
		if (ContactListManager.listMode == 3)
		{
			contactList.setSelectionFromTop(groupScrollPos, groupScrollTop);
		}
		else if (ContactListManager.listMode == 2)
		{
			contactList.setSelectionFromTop(scrollPos, scrollTop);
		}
		else if (ContactListManager.listMode == 6)
		{
			contactList.setSelectionFromTop(scrollPos, scrollTop);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// These are the keys ForwardPagerAdapter puts in the arguments, so getArguments must be
		// non-null. They are read after onCreateView, so the first list build runs with both ids
		// still null.
		msgId = getArguments().getString("com.argela.tcell_FORWADED_ITEM_MSGID_KEY");
		chatId = getArguments().getString("com.argela.tcell_FORWADED_ITEM_REMOTE_URI_KEY");
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		// Runs after every edit of searchBox, so each keystroke reruns the search or rebuilds the
		// full list.
		this.refreshList();
	}

	public void updatePickedGrid()
	{
		// The grid and bar switch only when tempList crosses between empty and non-empty. Example:
		// picking the first name shows the grid and calls toggleView(pickedBar, false); removing
		// the last one reverses both.
		final int size = ContactListManager.tempList.size();
		
		if (size > 0)
		{
			if (pickedGrid.getVisibility() != View.VISIBLE)
			{
				pickedGrid.setVisibility(View.VISIBLE);
				BadgeFactory.toggleView(pickedBar, false);
			}
		}
		else
		{
			if (pickedGrid.getVisibility() != View.GONE)
			{
				pickedGrid.setVisibility(View.GONE);
				BadgeFactory.toggleView(pickedBar, true);
			}
		}
		
		// The picked names are copied into an array and a new grid adapter is set on every call;
		// two picked names give a two-element array.
		final String[] pickedArray = new String[ContactListManager.tempList.size()];
		
		for (int i = 0; i < size; i++)
		{
			pickedArray[i] = (String) ContactListManager.tempList.get(i);
		}
		
		final ImageGridAdapter gridAdapter = new ImageGridAdapter(getActivity(), pickedArray);
		
		pickedGrid.setAdapter(gridAdapter);
	}
	
	final void finishForwarding()
	{
		// Dispatch on the count of picked entries: none just closes, one opens a single chat with
		// that entry as contactId, two or more open the group naming screen. Each branch finishes
		// the activity after starting the next screen.
		if (ContactListManager.tempList.size() == 0)
		{
			getActivity().finish();
		}
		else if (ContactListManager.tempList.size() == 1)
		{
			AppLog.i("Fw", "STEP fw msg im");
			
			openIMChat((String) ContactListManager.tempList.get(0));
			getActivity().finish();
		}
		else
		{
			AppLog.i("Fw", "STEP fw msg group");
			
			final Bundle bundle = new Bundle();
			// putStringArrayList needs tempList to be an ArrayList of strings; openGroupChat
			// merges this bundle into its intent.
			bundle.putStringArrayList("pickedContact",
					ContactListManager.tempList);
			
			final String nullc = null;

			openGroupChat(nullc, bundle);
			getActivity().finish();
		}
	}
	
}
