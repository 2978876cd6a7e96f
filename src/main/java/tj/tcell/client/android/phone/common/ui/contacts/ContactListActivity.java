/*
 * Shows the phone's contacts as a list with two tabs, a live search box, and a side index, and
 * lets the user call, chat, edit, or pick contacts. The same screen serves several launch modes,
 * chosen from the starting intent: normal browsing, a pick session that returns selected ids, a
 * blacklist pick, a participant picker, and a read-only contact view mode. The shared static state
 * in ContactListManager ties the flow together: listMode names the active list and cachedList
 * holds the picked contact ids. onCreate builds the views, clears the selection and calls
 * refreshContent. Each search edit and each resume runs refreshContent again, which shows either
 * filtered ContactSearchIndex results or a rebuilt adapter.
 */
package tj.tcell.client.android.phone.common.ui.contacts;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import tj.tcell.client.android.common.src.application.MyApplication;
import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;
import tj.tcell.client.android.phone.common.ui.userprofile.BlackListActivity;
import tj.tcell.client.android.phone.common.ui.utils.SegmentedGroup;

import unnamed.AccountManager;
import unnamed.AppConfig;
import unnamed.CallManager;
import android.support.v4.app.ActivityCompat;
import unnamed.ClearCacheTask;
import unnamed.ColorRes;
import unnamed.Utils;
import unnamed.ContactAdapter;
import unnamed.DialogHost;
import unnamed.ContactItem;
import unnamed.ContactListBroadcastReceiver;
import unnamed.ContactListIntentReceiver;
import unnamed.ContactListManager;
import unnamed.ContactListItem;
import unnamed.ContactMode;
import unnamed.ContactSearchIndex;
import unnamed.ContactManager2;
import unnamed.ContactType;
import unnamed.DeleteContactThread;
import unnamed.ContactListReceiver;
import unnamed.ContactListCallback;
import unnamed.ContactListItemClickListener;
import unnamed.ContactListRefreshClickListener;
import unnamed.ContactListCloseClickListener;
import unnamed.ContactListSearchEditorActionListener;
import unnamed.ContactListClearSearchClickListener;
import unnamed.HideKeyboardRunnable;
import unnamed.ImageGridAdapter;
import unnamed.BadgeFactory;
import unnamed.LoadContactTask;
import unnamed.NetworkStateManager;
import unnamed.Contact;
import unnamed.ContactDetail;
import unnamed.RegistrationManager;
import unnamed.RegistrationPhase;
import unnamed.RegistrationState;
import unnamed.BuddyManager;
import unnamed.Buddy;
import unnamed.ImActionNames;
import unnamed.AppLog;
import unnamed.DrawableRes;
import unnamed.ViewIds;
import unnamed.LayoutIds;
import unnamed.StringIds;
import android.support.v4.app.FragmentTransaction;

public class ContactListActivity extends FragmentActivity implements DialogInterface.OnDismissListener, TextWatcher, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private static final String LOG_TAG = AppConfig.appName;
    /**
     * Key of a boolean intent extra read by hasSelectAllExtra. When it is true, the screen counts
     * as a picker, together with the blacklist and participant extras.
     */
    public static final String FROM_SELECT_ALL_CONTACTS_EXTRA = AppConfig.appTitle + "_FROM_SELECT_ALL_CONTACT_LISTS_EXTRA";

    /**
     * Computed once in initViews from the four picker extras. The same value is passed to every
     * ContactAdapter this screen builds.
     */
    boolean hasPickerExtras = false;

    private ListView listView;
    /**
     * Scroll position and top offset saved for listMode 3 in this pair and for listMode 2 in the
     * pair below. Keeping them apart lets each tab return to its own place when the user switches
     * back.
     */
    private int savedPosition3;
    private int savedOffset3;
    private int savedPosition2;
    private int savedOffset2;
    /**
     * When true, the next rebuildAdapter builds a fresh ContactAdapter from the merged list and
     * resets this flag. When false and an adapter exists, that adapter is kept, and the merged
     * list only feeds its lastPosition.
     */
    private boolean needsRebuild = false;
    private ContactAdapter contactAdapter;

    /**
     * Self reference set in onCreate. It is passed to CallManager.makeCall as the calling
     * activity.
     */
    public ContactListActivity activity;

    private EditText searchEditText;

    private View clearSearchView;
    private View searchContainer;
    private ImageView addButton;
    private View selectionBar;
    private GridView selectedGrid;
    private View segmentedGroupView;

    private SideBar sideBar;

    /**
     * Display name of the contact whose context menu item was chosen last. Dialogs read it back
     * through getSelectedContactId.
     */
    private String selectedContactId;

    private TextView titleView;
    private TextView leftButton, rightButton;
    private LinearLayout headerLayout;
    private RadioButton tabRadioOne, tabRadioTwo;

    /**
     * Five labels in fixed order: call, message, edit, delete, invite. The invite label is
     * formatted with the app title. They are read by index through getActionLabels.
     */
    private CharSequence[] actionLabels;

    /**
     * True only in an ACTION_PICK session that is not a blacklist pick. Contact view mode and the
     * blacklist pick set it to false.
     */
    public boolean pickMode = false;
    /**
     * Set to false before the free-call number picker (dialog 27) and to true before the call
     * number picker (dialog 33). The chat picker leaves it unchanged.
     */
    private boolean groupMode;

    /**
     * Static flag that any code can raise. onWindowFocusChanged and onResume each consume it and
     * clear it back to false.
     */
    public static boolean contactsChanged = false;

    /**
     * Static, so one instance is shared by every ContactListActivity. It is assigned through
     * setProgressDialog, and onDestroy dismisses it if it is still showing.
     */
    private static ProgressDialog progressDialog = null;

    public Contact currentEntry;

    /**
     * Remembered when "contact options" is chosen, just before dialog 28 opens. This lets the
     * dialog act on that contact.
     */
    private Contact pendingDeleteEntry = null;

    /**
     * Both are assigned from outside through the static setters. onDismiss compares the dismissed
     * dialog with confirmDialog.
     */
    private Dialog pendingDialog, confirmDialog;

    /**
     * Registered in registerReceivers on every resume and unregistered only in onDestroy, together
     * with contactUpdateReceiver below. This keeps the list listening for buddy and contact
     * changes while the screen is in the background.
     */
    private BroadcastReceiver dataChangeReceiver = new ContactListBroadcastReceiver(this);
    private BroadcastReceiver contactUpdateReceiver = new ContactListReceiver(this);
    /**
     * Registered on resume and unregistered on every pause, so call-related broadcasts reach this
     * screen only while it is in the foreground.
     */
    private BroadcastReceiver callbackReceiver = new ContactListIntentReceiver(this);
    /**
     * The loader and runningTask fields are only stored and read through the static accessors.
     */
    private DeleteContactThread loader;
    private AsyncTask runningTask = null;

    /**
     * Runs ContactListCallback on the main looper. onDestroy drops any pending messages that have
     * what value 0.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run first, because refreshLabels and refreshContent dereference the views
        // it looks up.
        super.onCreate(savedInstanceState);
        activity = this;

        initViews();

        refreshLabels();

        // Starts a new screen with no picked contacts. refreshContent then reads the cleared list
        // when applyPickAction decides whether to show the selection bar.
        ContactListManager.cachedList.clear();
        refreshContent();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // The 50 ms delay lets the window finish gaining focus before HideKeyboardRunnable
            // uses the input method manager.
            searchEditText.postDelayed(new HideKeyboardRunnable(this, imm), 50L);
        }
        // A change flagged while the window lacked focus triggers both a label refresh and an
        // adapter rebuild here. onResume only refreshes labels for the same flag, whichever of the
        // two sees it first.
        if (contactsChanged) {
            refreshLabels();
            rebuildAdapter();
            contactsChanged = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLog.logScreen(this);
        if (contactsChanged) {
            refreshLabels();
            contactsChanged = false;
        }
        registerReceivers();

        // When the client is offline or not registered and auto retry is off, finish() is
        // requested. The method still carries on with configureList and the refresh below in that
        // case.
        if (!NetworkStateManager.isClientConnected() || !RegistrationManager.registrationState.equals(RegistrationState.REGISTERED)) {
            if (!AppConfig.autoRetryEnabled) {
                finish();
            }
            configureList(RegistrationManager.getRegistrationStatus() == RegistrationPhase.REGISTERED_FULL);
        }
        // Once contacts are loaded but photos are not, a ClearCacheTask is started on each resume
        // until photosLoaded becomes true.
        if (ContactManager2.contactsLoaded && !ContactManager2.photosLoaded) {
            new ClearCacheTask(this).execute();
        }
        // Restores the current tab's saved scroll position before refreshContent. refreshContent
        // also saves and restores the position around its own rebuild.
        restoreScrollPosition();
        refreshContent();

        adjustTextSizes();
    }

    /**
     * Shrinks both header buttons to 12 sp when the app language is "ru" or "tj", compared
     * case-insensitively. It does nothing when the language is null or either button is missing.
     */
    private void adjustTextSizes() {
        if (AppConfig.appLanguage2 != null) {
            String language = AppConfig.appLanguage2.toLowerCase();
            if (language.equals("ru") || language.equals("tj")) {
                if (leftButton != null && rightButton != null) {
                    leftButton.setTextSize(12);
                    rightButton.setTextSize(12);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A click on the clear-search view fails the first test and does nothing here. Only the
        // add button opens the add-contact screen.
        if (v.getId() != clearSearchView.getId() && v.getId() == addButton.getId()) {
            openAddContact();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The idle timeout is cancelled while the screen is visible and scheduled again in onStop.
        MyApplication.cancelIdleTimeout(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        saveScrollPosition();
        String action = getIntent().getAction();
        if (!TextUtils.isEmpty(action)) {
            // Leaving a pick session resets the shared listMode to unreadCount, as the back key
            // and finishWithResult also do. This keeps other screens from inheriting pick mode 6
            // or the blacklist mode 2.
            if (action.equals(Intent.ACTION_PICK)) {
                ContactListManager.listMode = ContactListManager.unreadCount;
            }
        }
        try {
            // Paired with the registration in registerReceivers on each resume. The exception is
            // caught for the case where the receiver is not registered.
            unregisterReceiver(this.callbackReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        MyApplication.scheduleIdleTimeout(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        writeLog("onActivityResult", "req code: " + requestCode + ", result code: " + resultCode);
        switch (requestCode) {
            // Only request code 2014 is handled. A result of -1 that carries a data Uri loads that
            // contact with a LoadContactTask, and any other result shows a toast.
            case 2014: {
                if (resultCode == -1) {
                    Uri contactUri = intent.getData();
                    if (contactUri != null) {
                        try {
                            LoadContactTask task = new LoadContactTask(this, null);
                            task.execute(new Uri[]{contactUri});
                        } catch (RejectedExecutionException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Toast.makeText(this, "Android error occured during adding. Please try again...", Toast.LENGTH_LONG).show();
                }
                // Cleared after both the success and failure paths, so the loading flag cannot
                // stay set after the picker returns.
                ContactManager2.loading = false;
            }
            break;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The menu position indexes the list view's current adapter, which may be the normal or
        // the search adapter.
        ContactItem entry = getEntryAt(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
        // Only PHONE_CONTACT entries get a menu. Entries without a known number type offer call
        // (23) and options (24). Otherwise the menu offers free call (22), call (23), chat (25)
        // and options (24), in that order. These ids match the cases in onContextItemSelected.
        switch (entry.getKind()) {
            case PHONE_CONTACT:
                if (!((Contact) entry).hasKnownNumberType()) {
                    menu.add(0, 23, 0, StringIds.menu_call);
                    menu.add(0, 24, 1, StringIds.menu_contact_options);
                    break;
                } else {
                    menu.add(0, 22, 0, StringIds.menu_free_call);
                    menu.add(0, 23, 1, StringIds.menu_call);
                    menu.add(0, 25, 2, StringIds.menu_chat);
                    menu.add(0, 24, 3, StringIds.menu_contact_options);
                    break;
                }
            default:
                return;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The entry is looked up again by position and its name remembered, so the dialogs opened
        // below can find which contact they concern.
        ContactItem entry = getEntryAt(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
        selectedContactId = entry.getName();

        switch (item.getItemId()) {
            // Free call uses the contact's connected numbers. One number whose buddy exists is
            // dialled through onQuerySubmit with its formatting stripped. Two or more open dialog
            // 27, and zero does nothing. For example, three connected numbers set groupMode to
            // false and show dialog 27.
            case 22:
                switch (entry.getKind()) {
                    case PHONE_CONTACT:
                        ArrayList<ContactDetail> phoneNumbers = ContactManager2.getConnectedNumbers(entry.getName());
                        if (phoneNumbers.size() != 0) {
                            if (phoneNumbers.size() == 1) {
                                Buddy buddy = phoneNumbers.get(0).getEntry();
                                if (buddy != null) {
                                    onQuerySubmit(Utils.stripPhoneFormatting(buddy.getContactId()));
                                    break;
                                }
                            } else if (phoneNumbers.size() <= 1) {
                                break;
                            } else if (!isFinishing()) {
                                groupMode = false;
                                showPickerDialog(27);
                                break;
                            } else {
                                break;
                            }
                        }
                        break;
                    default:
                        break;
                }
                return true;

            // Plain call uses every stored number of the contact. A single number is dialled
            // directly as a SIP URI, and several numbers set groupMode to true and open dialog 33.
            case 23:
                switch (entry.getKind()) {
                    case PHONE_CONTACT:
                        ArrayList<String> phoneNumbers = ContactManager2.getContactNumbers(entry.getName());
                        if (phoneNumbers.size() != 0) {
                            if (phoneNumbers.size() == 1) {
                                CallManager.makeCall(Utils.buildSipUri((String) phoneNumbers.get(0)), this.activity, false);
                                break;
                            } else if (phoneNumbers.size() <= 1) {
                                break;
                            } else if (!isFinishing()) {
                                this.groupMode = true;
                                showPickerDialog(33);
                                break;
                            } else {
                                break;
                            }
                        }
                        break;
                    default:
                        break;
                }
                return true;

            // Chat works like free call. A single connected buddy opens IMActivity with the
            // stripped contact id in the "contactId" extra, and several numbers open dialog 32.
            case 25:
                switch (entry.getKind()) {
                    case PHONE_CONTACT:
                        ArrayList<ContactDetail> phoneNumbers2 = ContactManager2.getConnectedNumbers(entry.getName());
                        if (phoneNumbers2.size() != 0) {
                            if (phoneNumbers2.size() == 1) {
                                Buddy buddy2 = phoneNumbers2.get(0).getEntry();
                                if (buddy2 != null) {
                                    Intent im = new Intent(this, IMActivity.class);
                                    im.putExtra("contactId", new StringBuffer(Utils.stripPhoneFormatting(buddy2.getContactId())).toString());
                                    im.addFlags(67108864);
                                    startActivity(im);
                                    break;
                                }
                            } else if (phoneNumbers2.size() <= 1) {
                                break;
                            } else if (!isFinishing()) {
                                showPickerDialog(32);
                                break;
                            } else {
                                break;
                            }
                        }
                        break;
                    default:
                        break;
                }
                return true;

            case 24:
                switch (entry.getKind()) {
                    case PHONE_CONTACT:
                        // Stored before the dialog so that dialog 28 can act on this contact.
                        this.pendingDeleteEntry = (Contact) entry;
                        if (!isFinishing()) {
                            showPickerDialog(28);
                            break;
                        }
                        break;
                    default:
                        break;
                }
                return true;

            case 20:
                // Item 20 logs and shows confirmation dialog 20 unless the screen is finishing.
                // Item 21 opens ViewContactActivity in EDIT mode for the entry's name.
                if (!isFinishing()) {
                    writeLog("onContextItemSelected", "delete confirmation for contact: " + entry.getName());
                    showPickerDialog(20);
                }
                return true;

            case 21:
                startActivity(ViewContactActivity.contactIntent(this, ContactMode.EDIT, entry.getName()));
                return true;

            default:
                return super.onContextItemSelected(item);
        }
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Tab one selects listMode 3 and tab two selects listMode 2. The scroll position is saved
        // while listMode still holds the old tab, so it lands in that tab's slots. The new mode is
        // then set, the list refreshed, and the new tab's own saved position restored.
        if (buttonView.getId() == this.tabRadioOne.getId()) {
            if (isChecked) {
                this.needsRebuild = true;
                saveScrollPosition();
                ContactListManager.listMode = 3;
                // The checked tab is made unclickable so a second tap cannot uncheck it.
                // Unchecking the other tab fires this listener again with isChecked false, which
                // makes that tab clickable and gives it the normal color.
                this.tabRadioOne.setClickable(false);
                this.tabRadioTwo.setChecked(false);
                this.tabRadioTwo.setTextColor(getResources().getColor(ColorRes.tab_text_normal));
                this.tabRadioOne.setTextColor(getResources().getColor(ColorRes.tab_text_selected));
                refreshAll();
                restoreScrollPosition();
            } else {
                this.tabRadioOne.setClickable(true);
                this.tabRadioOne.setTextColor(getResources().getColor(ColorRes.tab_text_normal));
            }
        } else if (buttonView.getId() == this.tabRadioTwo.getId()) {
            if (isChecked) {
                this.needsRebuild = true;
                saveScrollPosition();
                ContactListManager.listMode = 2;
                this.tabRadioTwo.setClickable(false);
                this.tabRadioOne.setChecked(false);
                this.tabRadioOne.setTextColor(getResources().getColor(ColorRes.tab_text_normal));
                this.tabRadioTwo.setTextColor(getResources().getColor(ColorRes.tab_text_selected));
                refreshAll();
                restoreScrollPosition();
            } else {
                this.tabRadioTwo.setClickable(true);
                this.tabRadioTwo.setTextColor(getResources().getColor(ColorRes.tab_text_normal));
            }
        }
    }

    public void onQuerySubmit(String query) {
        // An empty query shows dialog 23 unless the screen is finishing. Any other text goes
        // straight to CallManager.makeCall, and its result is ignored.
        if (query.length() == 0) {
            if (!isFinishing()) {
                showPickerDialog(23);
                return;
            }
            return;
        }
        if (CallManager.makeCall(query, this.activity, true)) {
        }
    }

    private void resetState() {
    }

    public boolean onKeyDown(int keyCode, KeyEvent evt) {
        switch (keyCode) {
            // In contact view mode the default back handling runs.
            // Otherwise the key is always consumed. With auto retry and presence, a pick session
            // finishes, no action sends the user to the home screen without finishing, and any
            // other action does nothing. Without presence, dialog 18 is shown. Without auto retry,
            // a pick session or no action finishes the screen.
            case KeyEvent.KEYCODE_BACK:
                if (isContactViewMode()) {
                    return super.onKeyDown(keyCode, evt);
                }
                if (AppConfig.autoRetryEnabled) {
                    if (AppConfig.presenceEnabled) {
                        String action = getIntent().getAction();
                        if (!TextUtils.isEmpty(action)) {
                            if (action.equals(Intent.ACTION_PICK)) {
                                ContactListManager.listMode = ContactListManager.unreadCount;
                                finish();
                            }
                        } else {
                            Intent home = new Intent();
                            home.setAction(Intent.ACTION_MAIN);
                            home.addCategory(Intent.CATEGORY_HOME);
                            home.addFlags(67108864);
                            startActivity(home);
                        }
                    } else if (!isFinishing()) {
                        showPickerDialog(18);
                    }
                } else {
                    String action2 = getIntent().getAction();
                    if (!TextUtils.isEmpty(action2)) {
                        if (action2.equals(Intent.ACTION_PICK)) {
                            ContactListManager.listMode = ContactListManager.unreadCount;
                            finish();
                        }
                    } else {
                        finish();
                    }
                }
                return true;
            default:
                return super.onKeyDown(keyCode, evt);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each unregister has its own try block, so a receiver that was never registered does not
        // stop the cleanup that follows.
        try {
            unregisterReceiver(this.dataChangeReceiver);
            writeLog("onDestroy", "receiver was unregistered");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            unregisterReceiver(this.contactUpdateReceiver);
            writeLog("onDestroy", "receiver was unregistered");
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            if (this.handler != null) {
                this.handler.removeMessages(0);
            }
            // Because progressDialog is static, this dismisses whichever dialog was stored last,
            // even one set by another instance.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (IllegalStateException e3) {
            e3.printStackTrace();
        }
        MyApplication.bringInCallToFront(this);
    }

    private void initViews() {
        // The window feature must be requested before setContentView, as the platform requires.
        requestWindowFeature(1);

        this.handler = new Handler(getMainLooper(), new ContactListCallback(this));

        setContentView(LayoutIds.activity_contact_list);

        // Any one of the select-all, blacklist, session-participant or participant extras marks
        // the screen as a picker.
        this.hasPickerExtras = hasSelectAllExtra() || isBlackListExtra() || hasSessionParticipantExtra() || hasParticipantExtra();

        this.listView = (ListView) findViewById(ViewIds.contact_list);
        this.listView.setOnItemClickListener(new ContactListItemClickListener(this));

        this.titleView = (TextView) findViewById(ViewIds.title_text);
        this.headerLayout = (LinearLayout) findViewById(ViewIds.header_layout);
        this.tabRadioOne = (RadioButton) findViewById(ViewIds.tab_one);
        this.tabRadioOne.setOnCheckedChangeListener(this);
        this.tabRadioTwo = (RadioButton) findViewById(ViewIds.tab_two);
        this.tabRadioTwo.setOnCheckedChangeListener(this);
        this.segmentedGroupView = findViewById(ViewIds.segmented_group);

        // Tint setup errors are caught, so the screen still opens without the tinted tabs.
        try {
            SegmentedGroup segmented = (SegmentedGroup) findViewById(ViewIds.segmented_group);
            segmented.setTintColor(-12303292);
            segmented.setTintColor(getResources().getColor(ColorRes.tab_text_normal), getResources().getColor(ColorRes.tab_text_selected));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Default header: tabs shown, title and both header buttons hidden. applyPickAction and
        // applyContactViewMode override this further down.
        this.titleView.setVisibility(View.GONE);
        this.segmentedGroupView.setVisibility(View.VISIBLE);
        this.leftButton = (TextView) findViewById(ViewIds.left_button);
        this.rightButton = (TextView) findViewById(ViewIds.right_button);
        this.leftButton.setVisibility(View.GONE);
        this.rightButton.setVisibility(View.GONE);
        this.leftButton.setClickable(true);
        this.leftButton.setOnClickListener(new ContactListRefreshClickListener(this));
        this.rightButton.setClickable(true);
        this.rightButton.setOnClickListener(new ContactListCloseClickListener(this));
        this.clearSearchView = findViewById(ViewIds.clear_search);
        this.clearSearchView.setOnClickListener(this);
        this.clearSearchView.setVisibility(View.GONE);
        this.addButton = (ImageView) findViewById(ViewIds.add_button);
        this.addButton.setVisibility(View.VISIBLE);
        this.addButton.setOnClickListener(this);
        this.searchContainer = findViewById(ViewIds.search_container);
        try {
            // The empty-state layout is inflated into the list's parent and used as the list's
            // empty view. A failure only loses the empty view.
            View listEmptyView = getLayoutInflater().inflate(LayoutIds.contact_list_empty, (ViewGroup) this.listView.getParent());
            View empty = listEmptyView.findViewById(ViewIds.empty_view);
            this.listView.setEmptyView(empty);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        this.sideBar = (SideBar) findViewById(ViewIds.side_bar);
        this.actionLabels = new CharSequence[5];
        this.actionLabels[0] = getString(StringIds.action_call);
        this.actionLabels[1] = getString(StringIds.action_message);
        this.actionLabels[2] = getString(StringIds.action_edit);
        this.actionLabels[3] = getString(StringIds.action_delete);
        this.actionLabels[4] = getString(StringIds.action_invite, AppConfig.appTitle);
        // With auto retry on, the first tab is always preselected. setChecked fires
        // onCheckedChanged, which runs refreshAll at once. That is why listView and sideBar are
        // looked up above, and why applySearchFilter tolerates searchEditText still being null
        // here.
        if (AppConfig.autoRetryEnabled) {
            ContactListManager.listMode = 3;
        }
        if (ContactListManager.listMode == 3) {
            this.tabRadioOne.setChecked(true);
        } else if (ContactListManager.listMode == 2) {
            this.tabRadioTwo.setChecked(true);
        }
        this.selectionBar = findViewById(ViewIds.selection_bar);
        this.selectionBar.setVisibility(View.GONE);
        this.selectedGrid = (GridView) findViewById(ViewIds.selected_grid);
        this.selectedGrid.setVisibility(View.GONE);
        this.selectedGrid.setClickable(false);
        // applyContactViewMode runs after applyPickAction, so when both apply, contact view mode
        // wins and listMode ends at 0.
        applyPickAction();
        applyContactViewMode();
        initSearch();
    }

    private void initSearch() {
        this.searchEditText = (EditText) findViewById(ViewIds.search_edit);
        // The text is cleared before the watcher is attached, so this does not trigger
        // refreshContent.
        this.searchEditText.setText("");
        // The soft input mode is changed only for the session-participant and participant pickers.
        if (hasSessionParticipantExtra() || hasParticipantExtra()) {
            getWindow().setSoftInputMode(2);
        }
        this.searchEditText.addTextChangedListener(this);
        this.searchEditText.setOnEditorActionListener(new ContactListSearchEditorActionListener(this));
        this.searchContainer.setOnClickListener(new ContactListClearSearchClickListener(this));
    }

    private void applyContactViewMode() {
        if (isContactViewMode()) {
            // Contact view mode hides the tabs, the add button and the selection bar. listMode 0
            // matches neither scroll slot, so scroll positions are neither saved nor restored in
            // this mode.
            this.needsRebuild = true;
            this.pickMode = false;
            this.titleView.setText(StringIds.title_contact_view);
            this.titleView.setVisibility(View.VISIBLE);
            this.segmentedGroupView.setVisibility(View.GONE);
            this.selectionBar.setVisibility(View.GONE);
            this.clearSearchView.setVisibility(View.INVISIBLE);
            this.addButton.setVisibility(View.INVISIBLE);
            this.rightButton.setVisibility(View.GONE);
            this.leftButton.setVisibility(View.GONE);
            ContactListManager.listMode = 0;
        }
    }

    /**
     * Runs from initViews and again from every refreshContent, so the pick header is re-applied
     * and needsRebuild set on each refresh. The blacklist pick shows only a title and uses
     * listMode 2. A normal pick uses listMode 6, shows both header buttons, and shows the
     * selection bar only when cachedList is non-empty.
     */
    private void applyPickAction() {
        String action = getIntent().getAction();
        if (!TextUtils.isEmpty(action) && action.equals(Intent.ACTION_PICK)) {
            if (isBlackListExtra()) {
                this.needsRebuild = true;
                this.pickMode = false;
                this.titleView.setText(StringIds.title_pick_contacts);
                this.titleView.setVisibility(View.VISIBLE);
                this.titleView.setTextColor(-1);
                this.selectionBar.setVisibility(View.GONE);
                this.segmentedGroupView.setVisibility(View.GONE);
                this.rightButton.setVisibility(View.GONE);
                this.leftButton.setVisibility(View.GONE);
                ContactListManager.listMode = 2;
                return;
            }
            this.needsRebuild = true;
            this.pickMode = true;
            this.titleView.setText(StringIds.title_pick_contacts);
            this.titleView.setVisibility(View.VISIBLE);
            this.segmentedGroupView.setVisibility(View.GONE);
            this.clearSearchView.setVisibility(View.INVISIBLE);
            this.selectionBar.setVisibility(ContactListManager.cachedList.isEmpty() ? View.GONE : View.VISIBLE);
            this.addButton.setVisibility(View.GONE);
            this.rightButton.setVisibility(View.VISIBLE);
            this.leftButton.setVisibility(View.VISIBLE);
            ContactListManager.listMode = 6;
        }
    }

    private void finishWithResult() {
        // With a participants extra, only newly picked ids are returned, without the local user.
        // For example, participants [a, b] and cachedList [a, b, c] return [c] as a string list.
        // If nothing new remains, the screen finishes without setting a result.
        if (hasParticipantExtra()) {
            // Only contacts that are not already participants are returned
            HashSet<String> participantSet = new HashSet();
            for (int i = 0; i < getParticipants().size(); i++) {
                participantSet.add(getParticipants().get(i));
            }
            ArrayList<String> orderedList = new ArrayList();
            for (int j = 0; j < ContactListManager.cachedList.size(); j++) {
                String contactId = (String) ContactListManager.cachedList.get(j);
                if (!participantSet.contains(contactId)) {
                    orderedList.add(contactId);
                }
            }
            // remove(Object) drops only the first occurrence of the local user id.
            if (orderedList.contains(Utils.getLocalUserUri())) {
                orderedList.remove(Utils.getLocalUserUri());
            }
            if (orderedList.size() == 0) {
                finish();
            } else if (isGroupChatExtra()) {
                Intent result = new Intent();
                Bundle extras = new Bundle();
                extras.putStringArrayList("pickedContact", orderedList);
                result.putExtras(extras);
                result.putExtra("isGroupChat", true);
                result.addFlags(67108864);
                setResult(-1, result);
                ContactListManager.listMode = ContactListManager.unreadCount;
                finish();
            } else {
                Intent result2 = new Intent();
                Bundle extras2 = new Bundle();
                extras2.putStringArrayList("pickedContact", orderedList);
                result2.putExtras(extras2);
                result2.putExtra("isGroupChat", false);
                result2.addFlags(67108864);
                setResult(-1, result2);
                ContactListManager.listMode = ContactListManager.unreadCount;
                finish();
            }
        } else if (ContactListManager.cachedList.size() == 0) {
            finish();
        } else if (ContactListManager.cachedList.size() == 1) {
            Intent result3 = new Intent();
            result3.putExtra("pickedContact", (String) ContactListManager.cachedList.get(0));
            result3.putExtra("isGroupChat", false);
            result3.addFlags(67108864);
            setResult(-1, result3);
            ContactListManager.listMode = ContactListManager.unreadCount;
            finish();
        } else {
            Intent result4 = new Intent();
            Bundle extras3 = new Bundle();
            extras3.putStringArrayList("pickedContact", ContactListManager.cachedList);
            result4.putExtras(extras3);
            result4.putExtra("isGroupChat", true);
            result4.addFlags(67108864);
            setResult(-1, result4);
            ContactListManager.listMode = ContactListManager.unreadCount;
            finish();
        }
    }

    private void refreshLabels() {
        // All label updates share one try block, so a view that is still missing skips the rest
        // without crashing. loadLetters reloads the side index letters.
        try {
            this.tabRadioTwo.setText(StringIds.tab_all_contacts);
            this.tabRadioOne.setText(StringIds.tab_app_contacts);
            ((TextView) this.clearSearchView.findViewById(ViewIds.clear_search_label)).setText(StringIds.clear_search);
            this.searchEditText.setHint(StringIds.search_hint);
            this.sideBar.loadLetters();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerReceivers() {
        // Unregistering first keeps repeated resumes from stacking registrations.
        // unregisterReceiver removes every filter registered for a receiver, and it throws when
        // none is registered.
        try {
            unregisterReceiver(this.dataChangeReceiver);
        } catch (Exception e) {
            // not registered yet
        }
        try {
            unregisterReceiver(this.contactUpdateReceiver);
        } catch (Exception e) {
            // not registered yet
        }
        // Each call adds one more filter to the same receiver object. dataChangeReceiver handles
        // the buddy, group, blacklist and registration broadcasts listed here.
        registerReceiver(this.dataChangeReceiver, new IntentFilter(BuddyManager.BUDDY_LIST_DOWNLOADED_ACTION));
        registerReceiver(this.dataChangeReceiver, new IntentFilter(RegistrationManager.unregisteredAction));
        registerReceiver(this.dataChangeReceiver, new IntentFilter(BuddyManager.BUDDY_STATUS_CHANGED_ACTION));
        registerReceiver(this.dataChangeReceiver, new IntentFilter(BuddyManager.BUDDY_ADD_FAILED_ACTION));
        registerReceiver(this.dataChangeReceiver, new IntentFilter(ImActionNames.buddyAvatarsDownloadedAction));
        registerReceiver(this.dataChangeReceiver, new IntentFilter(ImActionNames.buddyAvatarUpdatedAction));
        registerReceiver(this.dataChangeReceiver, new IntentFilter(BuddyManager.BUDDY_DELETED_ACTION));
        registerReceiver(this.dataChangeReceiver, new IntentFilter(BuddyManager.USER_STATUS_CHANGE_FAILED_ACTION));
        registerReceiver(this.dataChangeReceiver, new IntentFilter(BuddyManager.BUDDY_MOVED_TO_GROUP_ACTION));
        registerReceiver(this.dataChangeReceiver, new IntentFilter(BuddyManager.BUDDY_ADD_REQUEST_RECEIVED_ACTION));
        registerReceiver(this.dataChangeReceiver, new IntentFilter(BuddyManager.BUDDY_ADD_REQUEST_ACCEPTED_ACTION));
        registerReceiver(this.dataChangeReceiver, new IntentFilter(BuddyManager.BUDDY_ADD_REQUEST_REJECTED_ACTION));
        registerReceiver(this.dataChangeReceiver, new IntentFilter(BuddyManager.FRIEND_REQUEST_FILE_READ_ACTION));
        registerReceiver(this.dataChangeReceiver, new IntentFilter(BuddyManager.GROUP_ADDED_ACTION));
        registerReceiver(this.dataChangeReceiver, new IntentFilter(BuddyManager.GROUP_DELETED_ACTION));
        registerReceiver(this.dataChangeReceiver, new IntentFilter(BuddyManager.BLACK_LIST_UPDATED_ACTION));
        registerReceiver(this.dataChangeReceiver, new IntentFilter(BuddyManager.GROUP_AND_BUDDIES_DELETED_ACTION));
        registerReceiver(this.dataChangeReceiver, new IntentFilter(BuddyManager.BUDDY_PROFILE_AND_AVATAR_RECEIVED_ACTION));
        registerReceiver(this.dataChangeReceiver, new IntentFilter(BuddyManager.GROUP_RENAMED_ACTION));
        registerReceiver(this.dataChangeReceiver, new IntentFilter(RegistrationManager.interactionStateChangeAction));
        registerReceiver(this.dataChangeReceiver, new IntentFilter(BuddyManager.GROUP_ADD_FAILED_ACTION));
        registerReceiver(this.dataChangeReceiver, new IntentFilter(BuddyManager.SUBSCRIBER_LIST_DOWNLOADED_ACTION));
        registerReceiver(this.dataChangeReceiver, new IntentFilter(BuddyManager.BLACK_LIST_UPDATE_FAILED_ACTION));
        registerReceiver(this.dataChangeReceiver, new IntentFilter(BuddyManager.GROUP_DELETE_FAILED_ACTION));
        // contactUpdateReceiver handles contact deletion, contact list download results, and buddy
        // additions, status and profile updates.
        registerReceiver(this.contactUpdateReceiver, new IntentFilter(ContactManager2.ACTION_CONTACT_DELETED));
        registerReceiver(this.contactUpdateReceiver, new IntentFilter(BuddyManager.BUDDY_ADDED_ACTION));
        registerReceiver(this.contactUpdateReceiver, new IntentFilter(BuddyManager.USER_STATUS_CHANGED_ACTION));
        registerReceiver(this.contactUpdateReceiver, new IntentFilter(BuddyManager.BUDDY_PROFILE_UPDATED_ACTION));
        registerReceiver(this.contactUpdateReceiver, new IntentFilter(ContactManager2.ACTION_CONTACT_LIST_DOWNLOADED));
        registerReceiver(this.contactUpdateReceiver, new IntentFilter(ContactManager2.ACTION_CONTACT_LIST_DOWNLOAD_FAILED));
        // callbackReceiver is not unregistered first, because onPause removes it on every pause.
        registerReceiver(this.callbackReceiver, new IntentFilter(CallManager.callActionPreventOver3G));
        registerReceiver(this.callbackReceiver, new IntentFilter(CallManager.gsmCallActiveAction));
        // Only in contact view mode does contactUpdateReceiver also listen for the "kill spawned
        // by incall" action.
        if (isContactViewMode()) {
            registerReceiver(this.contactUpdateReceiver, new IntentFilter("tj.tcell.kill_spawned_by_incall"));
        }
    }

    private void configureList(boolean dcloginDone) {
        // After full registration the long-press menu is enabled, except in contact view mode.
        // Otherwise the menu listener is removed. Both paths give participant pickers that are not
        // blacklist picks a transparent selector and the same choice and focus settings.
        if (dcloginDone) {
            if (isContactViewMode()) {
                this.listView.setOnCreateContextMenuListener(null);
            } else {
                if (!isBlackListExtra() && (hasParticipantExtra() || hasSessionParticipantExtra())) {
                    this.listView.setSelector(android.R.color.transparent);
                }
                this.listView.setOnCreateContextMenuListener(this);
                registerForContextMenu(this.listView);
                ActivityCompat.invalidateOptionsMenu(this);
            }
            this.listView.setChoiceMode(1);
            this.listView.setItemsCanFocus(false);
            this.listView.setFocusable(true);
            this.listView.setClickable(true);
            return;
        }
        if (!isBlackListExtra() && (hasParticipantExtra() || hasSessionParticipantExtra())) {
            this.listView.setSelector(android.R.color.transparent);
        }
        this.listView.setOnCreateContextMenuListener(null);
        this.listView.setChoiceMode(1);
        this.listView.setItemsCanFocus(false);
        this.listView.setFocusable(true);
        this.listView.setClickable(true);
    }

    /**
     * Shows the grid while the selection is non-empty. BadgeFactory toggles the selection bar only
     * when the grid's visibility actually changes.
     */
    public void updateSelectedGrid() {
        String nextContact;
        int selectSize = ContactListManager.cachedList.size();
        if (selectSize > 0) {
            if (this.selectedGrid.getVisibility() != View.VISIBLE) {
                this.selectedGrid.setVisibility(View.VISIBLE);
                BadgeFactory.toggleView(this.selectionBar, false);
            }
        } else if (this.selectedGrid.getVisibility() != View.GONE) {
            this.selectedGrid.setVisibility(View.GONE);
            BadgeFactory.toggleView(this.selectionBar, true);
        }
        ArrayList<String> haveEntrySelection = new ArrayList();
        // Only ids that BuddyManager.findBuddy resolves appear in the grid, in selection order.
        // For example, cachedList [x, y] where only y is a buddy shows just y.
        for (int i = 0; i < selectSize; i++) {
            nextContact = (String) ContactListManager.cachedList.get(i);
            if (BuddyManager.findBuddy(nextContact) != null) {
                haveEntrySelection.add(nextContact);
            }
        }
        int entrySize = haveEntrySelection.size();
        String[] selectedEntries = new String[entrySize];
        for (int i2 = 0; i2 < entrySize; i2++) {
            nextContact = (String) haveEntrySelection.get(i2);
            selectedEntries[i2] = nextContact;
        }
        this.selectedGrid.setAdapter(new ImageGridAdapter(this, selectedEntries));
    }

    private ContactItem getEntryAt(int position) {
        return (ContactItem) this.listView.getAdapter().getItem(position);
    }

    /**
     * applyPickAction runs first so the pick header and needsRebuild are set before any rebuild.
     * With search text present, applySearchFilter shows the filtered results and returns true, and
     * the rest is skipped. With empty text it has already rebuilt with a fresh adapter.
     * refreshTitle then rebuilds again, reusing that adapter, before scroll and menu setup.
     */
    public void refreshContent() {
        applyPickAction();
        saveScrollPosition();
        if (!applySearchFilter()) {
            refreshTitle();
            restoreScrollPosition();
            configureList(RegistrationManager.getRegistrationStatus() == RegistrationPhase.REGISTERED_FULL);
        }
    }

    private void refreshTitle() {
        // Rebuilds the list, then sets the pick title again in an ACTION_PICK session.
        rebuildAdapter();
        String action = getIntent().getAction();
        if (!TextUtils.isEmpty(action) && action.equals(Intent.ACTION_PICK)) {
            this.titleView.setText(StringIds.title_pick_contacts);
        }
    }

    private void saveScrollPosition() {
        View v;
        // Only listMode 3 and 2 have slots. The offset is the first child's top edge, or 0 when no
        // row is laid out. For example, a first visible row of 12 with its top at -30 is later
        // restored with setSelectionFromTop(12, -30).
        if (ContactListManager.listMode == 3) {
            this.savedPosition3 = this.listView.getFirstVisiblePosition();
            v = this.listView.getChildAt(0);
            this.savedOffset3 = v != null ? v.getTop() : 0;
        } else if (ContactListManager.listMode == 2) {
            this.savedPosition2 = this.listView.getFirstVisiblePosition();
            v = this.listView.getChildAt(0);
            this.savedOffset2 = v != null ? v.getTop() : 0;
        }
    }

    private void restoreScrollPosition() {
        if (ContactListManager.listMode == 3) {
            this.listView.setSelectionFromTop(this.savedPosition3, this.savedOffset3);
        } else if (ContactListManager.listMode == 2) {
            this.listView.setSelectionFromTop(this.savedPosition2, this.savedOffset2);
        }
    }

    /**
     * Used by the tab switch. Unlike refreshContent, it does not re-apply pick mode or list
     * configuration before filtering.
     */
    public void refreshAll() {
        refreshTitle();
        applySearchFilter();
    }

    /**
     * Stores the dialog in the static field shared by all instances and returns the same argument.
     */
    public static ProgressDialog setProgressDialog(ProgressDialog progressDialog2) {
        progressDialog = progressDialog2;
        return progressDialog2;
    }

    private void rebuildAdapter() {
        ArrayList mergedList = new ArrayList();
        // Recently joined contacts come first in the normal list
        if (!isBlackListExtra() && !hasSessionParticipantExtra() && !hasParticipantExtra() && ContactListManager.badgeDirty && ContactListManager.getRecentlyJoinedCount() > 0) {
            mergedList.addAll(ContactListManager.groupByDisplayName((Collection) ContactListManager.getRecentlyJoinedContacts()));
        }
        if (!isBlackListExtra()) {
            List baseList;
            // Participant mode first merges every participant into cachedList, skipping ids
            // already there, and then lists contacts through getContactsFiltered with an empty
            // list. Session mode uses getContactList without touching listMode. Normal mode first
            // syncs listMode to whichever tab is checked.
            if (!hasParticipantExtra()) {
                if (!hasSessionParticipantExtra()) {
                    if (this.tabRadioOne.isChecked()) {
                        ContactListManager.listMode = 3;
                    } else if (this.tabRadioTwo.isChecked()) {
                        ContactListManager.listMode = 2;
                    }
                }
                baseList = ContactListManager.getContactList();
            } else {
                for (int j = 0; j < getParticipants().size(); j++) {
                    if (!ContactListManager.cachedList.contains(getParticipants().get(j))) {
                        ContactListManager.cachedList.add(getParticipants().get(j));
                    }
                }
                baseList = ContactListManager.getContactsFiltered(new ArrayList());
            }
            mergedList.addAll(baseList);
        } else {
            // The blacklist pick lists the phone contacts instead.
            mergedList.addAll(ContactListManager.getPhoneContactList());
        }
        int aliasBoundary;
        // The boundary is the merged size minus the recently-joined count when that section was
        // added. For example, 3 added items with a count of 3 plus 40 base contacts give a
        // boundary of 40. A positive boundary appends one trailing NUMBER_ITEM_CONTACT row.
        if (!isBlackListExtra() && !hasSessionParticipantExtra() && !hasParticipantExtra() && ContactListManager.badgeDirty && ContactListManager.getRecentlyJoinedCount() > 0) {
            aliasBoundary = mergedList.size() - ContactListManager.getRecentlyJoinedCount();
        } else {
            aliasBoundary = mergedList.size();
        }
        if (aliasBoundary > 0) {
            mergedList.add(new ContactListItem(ContactType.NUMBER_ITEM_CONTACT));
        }
        if (this.needsRebuild) {
            this.contactAdapter = new ContactAdapter(this, mergedList, getParticipants(), this.hasPickerExtras);
            this.needsRebuild = false;
        } else if (this.contactAdapter == null) {
            this.contactAdapter = new ContactAdapter(this, mergedList, getParticipants(), this.hasPickerExtras);
        }
        // lastPosition is updated even when the existing adapter is kept.
        this.contactAdapter.lastPosition = aliasBoundary;
        this.listView.setAdapter(this.contactAdapter);
        // The second check, on adapter.items, runs last and decides the side index's final
        // visibility. The first check only hands the list view to the side index.
        if (this.contactAdapter.getCount() > 0) {
            this.sideBar.setVisibility(View.VISIBLE);
            this.sideBar.setListView(this.listView);
        } else {
            this.sideBar.setVisibility(View.GONE);
        }
        if (this.contactAdapter.items.size() == 0) {
            this.sideBar.setVisibility(View.GONE);
        } else {
            this.sideBar.setVisibility(View.VISIBLE);
        }
    }

    private static void writeLog(String method, String message) {
        // Every line has the form "ContactListActivity - method => message" and is written under
        // LOG_TAG.
        AppLog.d(LOG_TAG, "ContactListActivity - " + method + " => " + message);
    }

    private static void writeLogWithError(String method, String message, Throwable e) {
        AppLog.e(LOG_TAG, "ContactListActivity - " + method + " => " + message, e);
    }

    private void showError() {
        Toast.makeText(this, StringIds.error_not_registered, Toast.LENGTH_SHORT).show();
    }

    public void onDismiss(DialogInterface dialog) {
        // Any dialog dismissal clears an ACTION_DELETE action, so later checks of the intent no
        // longer see it.
        if (Intent.ACTION_DELETE.equals(getIntent().getAction())) {
            getIntent().setAction(null);
        }
        // Only dismissing confirmDialog while unregistered shows the not-registered toast.
        if (dialog.equals(this.confirmDialog) && RegistrationManager.registrationState == RegistrationState.UNREGISTERED) {
            showError();
        }
    }

    private void logDeleteContact(String contactId) {
        writeLog("deleteContact", "contactId: " + contactId);
    }

    private void noopReset() {
    }

    private void openAddContact() {
        startActivity(new Intent(this, AddContactActivity.class));
    }

    private boolean applySearchFilter() {
        // Returns false while the search field does not exist yet, as during initViews. The caller
        // then takes the normal rebuild path.
        if (this.searchEditText == null || this.searchEditText.getText() == null) {
            return false;
        }
        String filter = this.searchEditText.getText().toString();
        // Empty text shows only the search icon and forces a fresh adapter. Non-empty text adds
        // the clear icon on the right and shows the filtered list. The return value tells
        // refreshContent which path was taken.
        if (TextUtils.isEmpty(filter)) {
            this.searchEditText.setCompoundDrawablesWithIntrinsicBounds(DrawableRes.ic_search, 0, 0, 0);
            this.needsRebuild = true;
            rebuildAdapter();
            return false;
        }
        this.searchEditText.setCompoundDrawablesWithIntrinsicBounds(DrawableRes.ic_search, 0, DrawableRes.ic_clear, 0);
        filterContacts(filter);
        return true;
    }

    private void filterContacts(String filter) {
        // The filter fills ContactSearchIndex.searchResults. The list is made visible only when
        // results exist, and with no results its visibility is left as it was.
        ContactSearchIndex.buildSearchResults(filter, this);
        if (TextUtils.isEmpty(filter)) {
            this.listView.setVisibility(8);
        } else {
            if (ContactSearchIndex.searchResults.size() > 0) {
                this.listView.setVisibility(0);
            }
            showSearchResults();
        }
    }

    public void afterTextChanged(Editable editable) {
        // Every edit in the search field re-runs the whole refreshContent flow.
        refreshContent();
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void showSearchResults() {
        if (ContactSearchIndex.searchGroups != null) {
            // searchGroups is sorted in place, case-insensitively, before the filtered list is
            // built.
            Collections.sort(ContactSearchIndex.searchGroups, String.CASE_INSENSITIVE_ORDER);
        }
        rebuildFilteredList();
        // Here the long-press menu is enabled whatever the registration state, unlike
        // configureList.
        this.listView.setOnCreateContextMenuListener(this);
        this.listView.setChoiceMode(1);
        this.listView.setItemsCanFocus(false);
        this.listView.setFocusable(true);
        this.listView.setClickable(true);
    }

    private void rebuildFilteredList() {
        ArrayList items = getContactList();
        // The trailing NUMBER_ITEM_CONTACT row is added to items after the adapter is built.
        // lastPosition uses the size counted before that row. For example, 10 results with 2
        // recently joined give lastPosition 8.
        this.contactAdapter = new ContactAdapter(this, items, getParticipants(), this.hasPickerExtras);
        int listSize = items.size();
        if (listSize > 0) {
            items.add(new ContactListItem(ContactType.NUMBER_ITEM_CONTACT));
        }
        if (ContactListManager.badgeDirty && ContactListManager.getRecentlyJoinedCount() > 0) {
            this.contactAdapter.lastPosition = listSize - ContactListManager.getRecentlyJoinedCount();
        } else {
            this.contactAdapter.lastPosition = listSize;
        }
        this.listView.setAdapter(this.contactAdapter);
        if (this.contactAdapter.getCount() > 0) {
            this.sideBar.setVisibility(View.VISIBLE);
            this.sideBar.setListView(this.listView);
            return;
        }
        this.sideBar.setVisibility(View.GONE);
    }

    public ArrayList getContactList() {
        ArrayList<ContactItem> contactList = new ArrayList();
        // With no active account, an empty list is returned. Otherwise the sorted search results
        // are returned.
        if (AccountManager.getActiveAccountId() != null) {
            return ContactSearchIndex.getSortedSearchList();
        }
        return contactList;
    }

    private boolean isContactViewMode() {
        boolean flag = false;
        try {
            // The extra-reading helpers below catch NullPointerException and treat it as false.
            return getIntent().getBooleanExtra("contact_view_mode", false);
        } catch (NullPointerException e) {
            e.printStackTrace();
            return flag;
        }
    }

    private boolean isBlackListExtra() {
        boolean flag = false;
        try {
            return getIntent().getBooleanExtra(BlackListActivity.fromBlackListExtra, false);
        } catch (NullPointerException e) {
            e.printStackTrace();
            return flag;
        }
    }

    private boolean hasParticipantExtra() {
        boolean flag = false;
        try {
            // True whenever the participants string list extra is present, even if the list is
            // empty.
            if (!(getIntent().getExtras() == null || getIntent().getExtras().getStringArrayList("com.tcell.settings.participants") == null)) {
                flag = true;
            }
            return flag;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return flag;
        }
    }

    private boolean hasSessionParticipantExtra() {
        boolean flag = false;
        try {
            if (getIntent().getExtras() == null) {
                return flag;
            }
            return getIntent().getExtras().getBoolean("com.tcell.sessions.participants", false);
        } catch (NullPointerException e) {
            e.printStackTrace();
            return flag;
        }
    }

    private ArrayList<String> getParticipants() {
        try {
            // Returns null when the intent has no extras or no participants list.
            return getIntent().getExtras().getStringArrayList("com.tcell.settings.participants");
        } catch (NullPointerException e) {
            return null;
        }
    }

    private boolean isGroupChatExtra() {
        return getIntent().getExtras().getBoolean("com.tcell.settings.isGroupChat", false);
    }

    private boolean hasSelectAllExtra() {
        boolean flag = false;
        try {
            return getIntent().getBooleanExtra(FROM_SELECT_ALL_CONTACTS_EXTRA, false);
        } catch (NullPointerException e) {
            e.printStackTrace();
            return flag;
        }
    }

    public void showPickerDialog(int code) {
        // The code in the arguments tells DialogHost which dialog to build. Codes used on this
        // screen include 18, 20, 23, 27, 28, 32 and 33. commitAllowingStateLoss lets the fragment
        // be added even after the activity state has been saved.
        DialogHost newFragment = new DialogHost(this);
        Bundle args = new Bundle();
        args.putInt("tj.tcell_DIALOG_CODE_KEY_CL", code);
        newFragment.setArguments(args);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(newFragment, "wirofonDialogFragment");
        ft.commitAllowingStateLoss();
    }

    public void showPickerDialogForContact(int code, String contactId) {
        // Also passes the related contact id and sets request code 35 with no target fragment.
        DialogHost newFragment = new DialogHost(this);
        Bundle args = new Bundle();
        args.putInt("tj.tcell_DIALOG_CODE_KEY_CL", code);
        args.putString("tj.tcell_DIALOG_CODE_RELATED_CONTACT_ID", contactId);
        newFragment.setArguments(args);
        newFragment.setTargetFragment(null, 35);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(newFragment, "wirofonDialogFragment");
        ft.commitAllowingStateLoss();
    }

    // Accessors for the listeners, receivers and tasks of this screen

    public static EditText getSearchField(ContactListActivity a) {
        return a.searchEditText;
    }

    public static Dialog setPendingDialog(ContactListActivity a, Dialog dialog) {
        a.pendingDialog = dialog;
        return dialog;
    }

    public static AsyncTask setRunningTask(ContactListActivity a, AsyncTask task) {
        a.runningTask = task;
        return task;
    }

    public static DeleteContactThread setLoader(ContactListActivity a, DeleteContactThread thread) {
        a.loader = thread;
        return thread;
    }

    public static void log(String method, String message) {
        writeLog(method, message);
    }

    public static void logError(String method, String message, Throwable e) {
        writeLogWithError(method, message, e);
    }

    public static void deleteContact(ContactListActivity a, String contactId) {
        // Only writes a log line with the contact id.
        a.logDeleteContact(contactId);
    }

    public static boolean setNeedsRebuild(ContactListActivity a, boolean rebuild) {
        a.needsRebuild = rebuild;
        return rebuild;
    }

    public static Dialog getConfirmDialog(ContactListActivity a) {
        return a.confirmDialog;
    }

    public static Dialog setConfirmDialog(ContactListActivity a, Dialog dialog) {
        a.confirmDialog = dialog;
        return dialog;
    }

    public static void configureListFor(ContactListActivity a, boolean dcloginDone) {
        a.configureList(dcloginDone);
    }

    public static AsyncTask getRunningTask(ContactListActivity a) {
        return a.runningTask;
    }

    public static ListView getListView(ContactListActivity a) {
        return a.listView;
    }

    public static boolean hasSessionParticipants(ContactListActivity a) {
        return a.hasSessionParticipantExtra();
    }

    public static boolean hasParticipants(ContactListActivity a) {
        return a.hasParticipantExtra();
    }

    public static ContactAdapter getContactAdapter(ContactListActivity a) {
        return a.contactAdapter;
    }

    public static ArrayList getParticipantList(ContactListActivity a) {
        return a.getParticipants();
    }

    public static boolean isBlackListMode(ContactListActivity a) {
        return a.isBlackListExtra();
    }

    public static boolean isInContactViewMode(ContactListActivity a) {
        return a.isContactViewMode();
    }

    public static void finishPicking(ContactListActivity a) {
        a.finishWithResult();
    }

    public static ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    public static Handler getHandler(ContactListActivity a) {
        return a.handler;
    }

    public static String getLogTag() {
        return LOG_TAG;
    }

    public static String getSelectedContactId(ContactListActivity a) {
        return a.selectedContactId;
    }

    public static Dialog getPendingDialog(ContactListActivity a) {
        return a.pendingDialog;
    }

    public static DeleteContactThread getLoader(ContactListActivity a) {
        return a.loader;
    }

    public static void resetStateOf(ContactListActivity a) {
        a.resetState();
    }

    public static void noopResetOf(ContactListActivity a) {
        a.noopReset();
    }

    public static CharSequence[] getActionLabels(ContactListActivity a) {
        return a.actionLabels;
    }

    public static TextView getTitleView(ContactListActivity a) {
        return a.titleView;
    }

    public static TextView getSortLabelView(ContactListActivity a) {
        // Returns the same title view as getTitleView.
        return a.titleView;
    }

    public static String[] getSortLabels(ContactListActivity a) {
        // Reads the sort labels from a string array resource on each call.
        return a.getResources().getStringArray(tj.tcell.client.android.phone.chigap.R.array.contact_sort_labels);
    }
}
