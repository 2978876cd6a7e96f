/*
 * Searches contacts as the user types: each text change rebuilds the shared results in
 * ContactSearchIndex, switches the list, background and empty-message views between three states,
 * and for a non-empty query rebuilds the list adapter. updateResults picks a flat or a sectioned
 * adapter from ContactListManager.listMode and the number of matched group names, and it installs
 * an adapter only while ClientService.instance is non-null. Tapping a result opens a detail screen
 * chosen by the item's kind and passes the item's name as "contactId". onResume registers the
 * receiver and closes the screen unless the client is connected and registered, and onPause
 * unregisters it.
 */
package tj.tcell.client.android.phone.common.ui.contacts;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import tj.tcell.client.android.common.src.application.MyApplication;
import tj.tcell.client.android.phone.common.ui.contacts.buddies.ViewBuddyActivity;
import tj.tcell.client.android.phone.common.ui.contacts.phonecontacts.ViewPhoneContactActivity;

import tj.tcell.client.android.common.src.phonestates.ClientService;
import unnamed.AppConfig;
import unnamed.NetworkStateManager;
import unnamed.ContactItem;
import unnamed.ContactType;
import unnamed.ContactListManager;
import unnamed.ContactSearchIndex;
import unnamed.Buddy;
import unnamed.BuddyManager;
import unnamed.RegistrationManager;
import unnamed.RegistrationState;
import unnamed.IconLoader;
import unnamed.DrawableIds;
import unnamed.ViewIds;
import unnamed.LayoutIds;
import unnamed.StringIds;
import unnamed.SearchReceiver;
import unnamed.SearchEditorActionListener;
import tj.tcell.client.android.phone.common.ui.contacts.ContactListAdapter;
import unnamed.GroupedContactAdapter;

/**
 * The activity is its own TextWatcher for searchBox and is installed as the list's context menu
 * listener in updateResults.
 */
public class ContactSearchActivity extends ListActivity implements TextWatcher,
    View.OnCreateContextMenuListener {
  private static final String logTag = AppConfig.appName;
  TextView emptyMessageView;
  FrameLayout backgroundLayout;
  public EditText searchBox;
  private BroadcastReceiver receiver = new SearchReceiver(this);

  @Override
  protected void onCreate(Bundle savedState) {
    super.onCreate(savedState);
    initViews();
  }

  @Override
  protected void onResume() {
    super.onResume();
    registerSearchReceiver();
    // The receiver is registered before this check, so even a screen that finishes here still
    // passes through onPause, which unregisters it.
    if (!NetworkStateManager.isClientConnected() || !RegistrationManager.registrationState.equals(RegistrationState.REGISTERED)) {
      finish();
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // SEARCH and ENTER reach the break without calling super, so they are consumed and return
    // true; every other key falls through after super, and its result is returned.
    boolean flag = true;
    switch (keyCode) {
      default:
        flag = super.onKeyDown(keyCode, event);
      case KeyEvent.KEYCODE_SEARCH: // fall through
      case KeyEvent.KEYCODE_ENTER:
        break;
    }
    return flag;
  }

  @Override
  protected void onListItemClick(ListView listView, View view, int position, long id) {
    ListAdapter adapter = listView.getAdapter();
    ContactItem info = (ContactItem) adapter.getItem(position);
    Intent callIntent = null;
    // PHONE_CONTACT and SERVER_CONTACT both open ViewPhoneContactActivity with ACTION_VIEW, while
    // BUDDY opens ViewBuddyActivity without an action; every case passes getName() under
    // "contactId".
    ContactType type = info.getKind();
    switch (type) {
      case BUDDY:
        callIntent = new Intent(this, ViewBuddyActivity.class);
        callIntent.putExtra("contactId", info.getName());
        break;
      case PHONE_CONTACT:
        callIntent = new Intent(this, ViewPhoneContactActivity.class);
        callIntent.setAction(Intent.ACTION_VIEW);
        callIntent.putExtra("contactId", info.getName());
        break;
      case SERVER_CONTACT:
        callIntent = new Intent(this, ViewPhoneContactActivity.class);
        callIntent.setAction(Intent.ACTION_VIEW);
        callIntent.putExtra("contactId", info.getName());
        break;
    }
    // CLEAR_TOP reuses a detail activity already in the task and removes the activities above it.
    callIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(callIntent);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }

  @Override
  protected void onPause() {
    super.onPause();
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

  private void initViews() {
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(LayoutIds.contactSearch);
    emptyMessageView = (TextView) findViewById(ViewIds.emptyMessage);
    // Starts in the same state that afterTextChanged uses for an empty query: empty message hidden
    // and empty background.
    emptyMessageView.setVisibility(View.GONE);
    backgroundLayout = (FrameLayout) findViewById(ViewIds.searchBackground);
    backgroundLayout.setBackgroundResource(DrawableIds.emptyBackground);
    searchBox = (EditText) findViewById(ViewIds.searchField);
    searchBox.addTextChangedListener(this);
    searchBox.setOnEditorActionListener(new ContactSearchEditorListener(this));
  }

  /**
   * These static wrappers let outside code, such as the list adapters, reach the private icon and
   * item lookups through an activity reference.
   */
  public static Drawable getItemIcon(ContactSearchActivity activity, ContactItem info) {
    return activity.loadItemIcon(info);
  }

  private Drawable loadItemIcon(ContactItem info) {
    Drawable icon = null;
    ContactType type = info.getKind();
    switch (type) {
      case BUDDY:
        // Items of kind BUDDY must be Buddy instances for this cast, and their icon follows the
        // buddy's status; the other two kinds use a fixed named icon, and any kind not listed
        // yields null.
        icon = ((Buddy) info).getStatusIcon();
        break;
      case PHONE_CONTACT:
        icon = IconLoader.load("call_contact");
        break;
      case SERVER_CONTACT:
        icon = IconLoader.load("icon32");
        break;
    }
    return icon;
  }

  public static ContactItem getItemAt(ContactSearchActivity activity, int position) {
    return activity.fetchItem(position);
  }

  private ContactItem fetchItem(int position) {
    ListView listView = getListView();
    ListAdapter adapter = listView.getAdapter();
    return (ContactItem) adapter.getItem(position);
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  @Override
  public void afterTextChanged(Editable editable) {
    // Results are rebuilt before any view is updated, so searchResults always matches the current
    // text, including an empty query.
    ContactSearchIndex.buildSearchResults(editable.toString(), this);
    // Example: "" hides the list; "an" with three matches shows the list on the filled background;
    // "zzz" with no matches shows the no-results message, and the list keeps its earlier
    // visibility while updateResults rebuilds it from the empty results.
    if (TextUtils.isEmpty(editable.toString())) {
      getListView().setVisibility(View.GONE);
      backgroundLayout.setBackgroundResource(DrawableIds.emptyBackground);
      emptyMessageView.setVisibility(View.GONE);
    } else {
      if (ContactSearchIndex.searchResults.size() > 0) {
        getListView().setVisibility(View.VISIBLE);
        backgroundLayout.setBackgroundResource(DrawableIds.filledBackground);
        emptyMessageView.setVisibility(View.GONE);
      } else {
        backgroundLayout.setBackgroundResource(DrawableIds.emptyBackground);
        emptyMessageView.setVisibility(View.VISIBLE);
        emptyMessageView.setText(StringIds.noSearchResults);
      }
      updateResults();
    }
  }

  public void updateResults() {
    if (ContactSearchIndex.searchGroups != null) {
      // Sorts the shared group-name list in place, case-insensitively, so section order follows
      // alphabetical order.
      Collections.sort(ContactSearchIndex.searchGroups, String.CASE_INSENSITIVE_ORDER);
      // Modes 0, 3 and 4 are always flat. Modes 1 and 2 are grouped when more than one group
      // matched; with exactly one group they are grouped unless the buddy group list has one entry
      // and the match is "contacts". Example: ["contacts"] with one buddy group gives a flat list,
      // ["Friends","Work"] gives sections. Other modes set no adapter.
      switch (ContactListManager.listMode) {
        case 0:
        case 3:
        case 4:
          showFlatList();
          break;
        case 1:
        case 2:
          if (ContactSearchIndex.searchGroups.size() == 0) {
            showFlatList();
          } else if (ContactSearchIndex.searchGroups.size() == 1) {
            if (BuddyManager.groupNames != null) {
              if (BuddyManager.groupNames.size() == 1
                  && ContactSearchIndex.searchGroups.contains("contacts")) {
                showFlatList();
              } else {
                showGroupedList();
              }
            } else {
              showFlatList();
            }
          } else if (ContactSearchIndex.searchGroups.size() > 1) {
            showGroupedList();
          }
          break;
      }
    } else {
      showFlatList();
    }
    // This list setup runs on every update, whichever adapter was chosen.
    final ListView listView = getListView();
    listView.setOnCreateContextMenuListener(this);
    listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    // Rows do not take focus, so taps reach onListItemClick instead of a child view.
    listView.setItemsCanFocus(false);
    listView.setFocusable(true);
    listView.setClickable(true);
  }

  private void showGroupedList() {
    GroupedContactAdapter groupedAdapter = new GroupedContactAdapter(ContactSearchActivity.this);
    ContactListAdapter adapter;
    ArrayList<ContactItem> items;
    // Section i pairs groupedItems.get(i) with searchGroups.get(i), so both lists must be in the
    // same order and searchGroups must have at least as many entries.
    ArrayList<ArrayList<ContactItem>> groupedItems = getGroupedItems();
    for (int i = 0; i < groupedItems.size(); i++) {
      items = groupedItems.get(i);
      adapter = new ContactListAdapter(this, ContactSearchActivity.this, items);
      String groupName = (String) ContactSearchIndex.searchGroups.get(i);
      // The "contacts" group, matched ignoring case, is shown under a localized name; other groups
      // keep their own names.
      if (groupName.equalsIgnoreCase("contacts")) {
        groupName = getString(StringIds.contactsGroupName);
      }
      groupedAdapter.addSection(groupName, adapter);
    }
    // With no ClientService instance the list is cleared rather than showing sections.
    if (ClientService.instance != null) {
      setListAdapter(groupedAdapter);
    } else {
      setListAdapter(null);
    }
  }

  public ArrayList<ArrayList<ContactItem>> getGroupedItems() {
    ArrayList<ArrayList<ContactItem>> groupedItems = new ArrayList<ArrayList<ContactItem>>();
    // Without a ClientService instance an empty list is returned, so callers never receive null.
    if (ClientService.instance != null) {
      groupedItems = ContactSearchIndex.getGroupedSearchLists();
    }
    return groupedItems;
  }

  private void showFlatList() {
    ArrayList<ContactItem> items = getFlatItems();
    ContactListAdapter flatAdapter = new ContactListAdapter(ContactSearchActivity.this,
        ContactSearchActivity.this, items);
    if (ClientService.instance != null) {
      setListAdapter(flatAdapter);
    } else {
      setListAdapter(null);
    }
  }

  public ArrayList<ContactItem> getFlatItems() {
    ArrayList<ContactItem> allItems = new ArrayList<ContactItem>();
    if (ClientService.instance != null) {
      allItems = ContactSearchIndex.getSortedSearchList();
    }
    return allItems;
  }

  public static void log(String tag, String logMessage) {
    ContactSearchActivity.writeLog(tag, logMessage);
  }

  private static void writeLog(String tag, String logMessage) {
  }

  /**
   * Only the interaction-state action is registered here.
   */
  private void registerSearchReceiver() {
    registerReceiver(receiver, new IntentFilter(RegistrationManager.interactionStateChangeAction));
  }
}
