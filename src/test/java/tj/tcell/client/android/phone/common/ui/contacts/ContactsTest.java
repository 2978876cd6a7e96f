package tj.tcell.client.android.phone.common.ui.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import operator.OperatorServer;
import org.pjsip.pjsua.pjsua;
import operator.Subscribers;
import tj.tcell.client.android.phone.chigap.R;
import tj.tcell.client.android.phone.common.ui.call.Client;
import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;
import tj.tcell.client.android.phone.common.ui.messaging.im.IMSessionsActivity;
import tj.tcell.client.android.phone.common.ui.contacts.phonecontacts.ViewPhoneContactActivity;
import unnamed.AppConfig;
import unnamed.AppStarter;
import unnamed.BuddyManager;
import unnamed.Contact;
import unnamed.ContactItem;
import unnamed.ContactListManager;
import unnamed.ContactManager2;
import unnamed.ContactMode;
import unnamed.ContactSearchIndex;
import unnamed.ContactType;
import unnamed.RegistrationManager;
import unnamed.RegistrationState;
import unnamed.TestPhone;
import unnamed.ViewIds;

/**
 * The phone's contacts, put into the contacts provider, are loaded by the app and listed on the
 * contacts tab, searched, filtered, added, edited, viewed, called, deleted and picked; a contact
 * that another app puts into the provider reaches the list.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    private static final String ME = "992901110041";
    private static final String PEER = "992901110042";
    /** An app user whom only the add test makes a contact (the stack keeps its buddies between tests). */
    private static final String NEWCOMER = "992901110043";
    /** An app user whom the group test makes a contact and the far end moves to another group. */
    private static final String FRIEND = "992901110044";

    private final Application app = RuntimeEnvironment.getApplication();
    private ContactListActivity activity;

    @Before
    public void setUp() throws Exception {
        OperatorServer.start();
        // Robolectric's media player plays only the sources it is told of: the app's ring tones
        TestPhone.ringTones();
        Robolectric.buildContentProvider(Provider.class).create(ContactsContract.AUTHORITY);
        ContentResolver resolver = app.getContentResolver();
        addContact(resolver, "Ann Lee", "555-0123");
        addContact(resolver, "Bob Stone", "(777) 88 99");
        // The load that the app runs at start; it broadcasts that the list is downloaded.
        AppStarter.runInitTask();
        waitFor(() -> ContactManager2.contactsById.size() == 2);
        activity = Robolectric.buildActivity(ContactListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        OperatorServer.stop();
    }

    @Test
    public void listsTheProvidersContactsByNameWithTheSideBar() throws Exception {
        assertEquals(List.of("Ann Lee", "Bob Stone"), listed(activity));
        // the side bar, as shown, takes a touch on its letter B: the list selects Bob Stone; a letter
        // that no name starts with leaves the list where it is; '#' goes back to the top (a refresh of
        // the list that the app's start still sends meanwhile puts it back on top: the user touches again)
        SideBar bar = activity.findViewById(ViewIds.side_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
        ListView list = activity.findViewById(ViewIds.contact_list);
        List<Integer> selected = new ArrayList<Integer>();
        waitFor(() -> {
            selected.clear();
            for (char letter : new char[] { 'B', 'Z', '#' }) {
                touch(bar, letter);
                selected.add(list.getSelectedItemPosition());
            }
            return selected.equals(List.of(1, 1, 0));
        });
        assertEquals(List.of(1, 1, 0), selected);
    }

    @Test
    public void allTabListsEveryContactAndFriendsTabTheAppUsers() throws Exception {
        startMainScreen();
        addContact(app.getContentResolver(), "Dan Field", PEER);
        waitFor(() -> BuddyManager.findBuddy(PEER + "@127.0.0.1") != null
                && BuddyManager.findBuddy(PEER + "@127.0.0.1").getContact() != null
                && listed(activity).contains("Dan Field"));
        RadioButton all = activity.findViewById(ViewIds.tab_one);
        RadioButton friends = activity.findViewById(ViewIds.tab_two);
        assertEquals("All", all.getText().toString());
        assertEquals("Friends", friends.getText().toString());
        friends.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // (a newly joined friend is listed once more at the top, among the newcomers)
        assertEquals(List.of("Dan Field"), new ArrayList<String>(new TreeSet<String>(listed(activity))));
        all.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Ann Lee", "Bob Stone", "Dan Field"), new ArrayList<String>(new TreeSet<String>(listed(activity))));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w320dp-h419dp") // the part of the 320x470 screen that the main screen gives its Contacts tab
    public void contactsTabShowsItsRowsBesideTheSideBarAndATapOnARowOpensTheContact() {
        View screen = activity.getWindow().getDecorView();
        TestPhone.assertShown(screen, ViewIds.search_edit, ViewIds.add_button, ViewIds.contact_list, ViewIds.side_bar);
        ListView list = activity.findViewById(ViewIds.contact_list);
        SideBar bar = activity.findViewById(ViewIds.side_bar);
        // Ann Lee's and Bob Stone's rows both lie whole on the screen, left of the side bar
        for (int i = 0; i < 2; i++) {
            View row = list.getChildAt(i);
            Rect shown = new Rect();
            assertTrue(row.getGlobalVisibleRect(shown));
            assertTrue(shown.toString(), row.getHeight() > 0 && shown.height() == row.getHeight()
                    && shown.bottom <= screen.getHeight() && shown.right <= bar.getLeft());
        }
        // a finger on Bob Stone's row opens his contact
        Rect bob = new Rect();
        list.getChildAt(1).getGlobalVisibleRect(bob);
        for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
            screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, bob.exactCenterX(), bob.exactCenterY(), 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Activity view = Robolectric.buildActivity(ViewContactActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("Bob Stone", shownName(view));
    }

    /** A finger put on a letter of the side bar: its rows, "#A…Z" and two spare, split the height. */
    private static void touch(SideBar bar, char letter) {
        float row = bar.getHeight() / 28;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f,
                row * ("#ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(letter) + 0.5f), 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void searchBoxFindsByNamePartAndByNumberAndMissesOthers() {
        assertEquals(List.of("Bob Stone"), search("sto"));
        assertEquals(List.of("Ann Lee"), search("5550"));
        assertEquals(List.of("Bob Stone"), search("7778899"));
        assertEquals(List.of(), search("xyz"));
        TestPhone.assertShown(activity.getWindow().getDecorView(), ViewIds.empty_view); // the empty list says so
        // A name matches from the start of one of its words only.
        assertEquals(List.of(), search("tone"));
    }

    @Test
    public void contactAddedToTheProviderWhileRunningAppearsInTheList() throws Exception {
        startMainScreen();
        addContact(app.getContentResolver(), "Cid Moss", "333 44 55");
        waitFor(() -> listed(activity).contains("Cid Moss"));
        assertEquals(List.of("Ann Lee", "Bob Stone", "Cid Moss"), listed(activity));
    }

    @Test
    public void contactAddedWithTwoNumbersAppearsInTheList() throws Exception {
        startMainScreen();
        activity.findViewById(ViewIds.add_button).performClick();
        Activity add = Robolectric.buildActivity(AddContactActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ((EditText) add.findViewById(ViewIds.NUMBER_INPUT)).setText(NEWCOMER);
        add.findViewById(ViewIds.CONFIRM_BUTTON).performClick();
        // the number is an app user: the contact is made and opens in the editor
        waitFor(() -> shadowOf(add).peekNextStartedActivity() != null);
        Activity editor = Robolectric.buildActivity(ViewContactActivity.class,
                shadowOf(add).getNextStartedActivity()).setup().get();
        ((EditText) editor.findViewById(ViewIds.by)).setText("Dan Field");
        editor.findViewById(ViewIds.cN).performClick();
        ViewGroup rows = editor.findViewById(ViewIds.aO);
        ((EditText) rows.getChildAt(1).findViewById(ViewIds.numberInput)).setText("444 55 66");
        editor.findViewById(ViewIds.SAVE_BUTTON).performClick();
        // a contact that is an app user also heads the list, among the recently joined
        List<String> expected = List.of("Dan Field", "Ann Lee", "Bob Stone", "Dan Field");
        waitFor(() -> listed(activity).equals(expected));
        assertEquals(expected, listed(activity));
        assertEquals("Dan Field", shownName(editor));
        assertEquals(List.of(NEWCOMER, "444 55 66"), ContactManager2.getPhoneNumbersFromProvider(app,
                ContactManager2.findContactByDisplayName("Dan Field").getName()));
    }

    @Test
    public void contactEditedThenDeletedFromItsScreen() throws Exception {
        startMainScreen();
        ListView list = activity.findViewById(ViewIds.contact_list);
        shadowOf(list).performItemClick(0);
        Activity view = Robolectric.buildActivity(ViewContactActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("Ann Lee", shownName(view));
        // Ann's number is no app user's: Call says so and offers to unblock
        view.findViewById(ViewIds.callButton).performClick();
        assertEquals("Ann Lee is blocked or does not use the app yet. Unblock Ann Lee to call and chat with you"
                + " for free, or call Ann Lee as usual. [Unblock] [Later]", TestPhone.shownDialog());
        dialogButton(1).performClick();
        TestPhone.assertShown(view.getWindow().getDecorView(), ViewIds.EDIT_AREA);
        view.findViewById(ViewIds.EDIT_AREA).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) view.findViewById(ViewIds.by)).setText("Ann Hill");
        view.findViewById(ViewIds.SAVE_BUTTON).performClick();
        waitFor(() -> listed(activity).contains("Ann Hill"));
        assertEquals(List.of("Ann Hill", "Bob Stone"), listed(activity));
        // the saved contact is shown again on its screen, which stays open
        assertEquals("Ann Hill", shownName(view));

        view.findViewById(ViewIds.EDIT_AREA).performClick();
        TestPhone.assertShown(view.getWindow().getDecorView(), ViewIds.dq, ViewIds.cR, ViewIds.aJ);
        view.findViewById(ViewIds.dq).performClick();
        assertEquals("Delete this contact? [Delete] [Cancel]", TestPhone.shownDialog());
        dialogButton(0).performClick();
        waitFor(() -> listed(activity).equals(List.of("Bob Stone")));
        assertTrue(view.isFinishing());
    }

    @Test
    public void foundContactViewedThenCalledAndMessaged() throws Exception {
        startMainScreen();
        ContactSearchActivity search = Robolectric.buildActivity(ContactSearchActivity.class).setup().get();
        search.searchBox.setText("ann");
        shadowOf(search.getListView()).performItemClick(0);
        Activity view = Robolectric.buildActivity(ViewPhoneContactActivity.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        assertEquals("Ann Lee", ((TextView) view.findViewById(ViewIds.displayName)).getText().toString());

        view.findViewById(ViewIds.callButton).performClick();
        waitFor(() -> pjsua.call_get_count() == 1);
        view.findViewById(ViewIds.smsButton).performClick();
        Intent sms = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:5550123", sms.getDataString());
    }

    @Test
    public void contactPickedForAChatReturnsToTheChatsScreen() throws Exception {
        startMainScreen();
        addContact(app.getContentResolver(), "Dan Field", PEER);
        // the new contact's number is an app user's: it becomes a buddy of the list
        waitFor(() -> BuddyManager.findBuddy(PEER + "@127.0.0.1") != null
                && BuddyManager.findBuddy(PEER + "@127.0.0.1").getContact() != null);
        Activity chats = Robolectric.buildActivity(IMSessionsActivity.class).setup().get();
        chats.findViewById(ViewIds.addChatButton).performClick();
        Intent pick = shadowOf(chats).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(ContactListActivity.class, pick).setup().get();
        ListView buddies = picker.findViewById(ViewIds.contact_list);
        // its tick box, picking (the rows as shown once the list's refreshes from the app's start are in)
        waitFor(() -> {
            shadowOf(buddies).populateItems();
            View tick = buddies.getChildAt(0) == null ? null : buddies.getChildAt(0).findViewById(ViewIds.selectionArea);
            return tick != null && tick.isShown() && tick.getWidth() > 0 && tick.getHeight() > 0;
        });
        assertEquals(R.drawable.img_uncheckedicon, tickShown(buddies));
        // once blocked, a tap on his tick box asks about the contact first (here twice, each cancelled)
        BuddyManager.blockContact(PEER + "@127.0.0.1");
        waitFor(() -> BuddyManager.findBuddy(PEER + "@127.0.0.1").isRegistered());
        for (int tap = 0; tap < 2; tap++) {
            buddies.getChildAt(0).findViewById(ViewIds.selectionArea).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Delete Dan Field?", shownMessage());
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        BuddyManager.unblockContact(PEER + "@127.0.0.1");
        waitFor(() -> !BuddyManager.findBuddy(PEER + "@127.0.0.1").isRegistered());
        // picked, the row as the list redraws it shows the tick
        shadowOf(buddies).performItemClick(0);
        waitFor(() -> {
            shadowOf(buddies).populateItems();
            return tickShown(buddies) == R.drawable.img_checkedicon;
        });
        picker.findViewById(ViewIds.left_button).performClick();
        assertTrue(picker.isFinishing());

        shadowOf(chats).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Intent chat = shadowOf(chats).getNextStartedActivity();
        assertEquals(IMActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(PEER + "@127.0.0.1", chat.getStringExtra("contactId"));
    }

    @Test
    public void filterChosenThenSearchShowsAFlatList() throws Exception {
        startMainScreen();
        Activity filter = Robolectric.buildActivity(ContactFilterActivity.class).setup().get();
        filter.findViewById(ViewIds.firstFilterRow).performClick();
        ContactSearchActivity search = Robolectric.buildActivity(ContactSearchActivity.class).setup().get();
        search.searchBox.setText("bob");
        ListAdapter results = search.getListView().getAdapter();
        assertTrue(results instanceof ContactListAdapter);
        assertEquals(List.of("Bob Stone"), List.of(((Contact) results.getItem(0)).getDisplayName()));
    }

    @Test
    public void searchByAGroupingFilterShowsTheMatchesUnderTheirGroupsAndFlatByMode0() throws Exception {
        startMainScreen();
        Subscribers.setPassword(FRIEND, "secret44");
        addContact(app.getContentResolver(), "Dan Field", PEER);
        addContact(app.getContentResolver(), "Dan Roe", FRIEND);
        waitFor(() -> BuddyManager.findBuddy(FRIEND + "@127.0.0.1") != null
                && BuddyManager.findBuddy(FRIEND + "@127.0.0.1").getContact() != null);
        long joined = System.currentTimeMillis();
        // the account's other device moves one buddy to a group of its own
        assertTrue(pjsua.farEndMoveBuddy(FRIEND, "Friends"));
        waitFor(() -> "Friends".equals(BuddyManager.findBuddy(FRIEND + "@127.0.0.1").getAlias()));
        // the lists take the refresh that the app sends a second after the last join (Utils.scheduleTask)
        // before the user goes on
        waitFor(() -> System.currentTimeMillis() > joined + 2000);
        // the buddies listed for picking chat participants, as the chat settings ask for them
        ActivityController<ContactListActivity> picking = Robolectric.buildActivity(ContactListActivity.class,
                new Intent(Intent.ACTION_PICK).putStringArrayListExtra("com.tcell.settings.participants",
                        new ArrayList<String>())).setup();
        // the filter screen opens over it, which then no longer takes the list's refreshes
        picking.pause().stop();
        Activity filter = Robolectric.buildActivity(ContactFilterActivity.class).setup().get();
        filter.findViewById(ViewIds.secondFilterRow).performClick();
        ContactSearchActivity search = Robolectric.buildActivity(ContactSearchActivity.class).setup().get();
        search.searchBox.setText("dan");
        assertEquals(List.of("[Contacts]", "Dan Field", "[Friends]", "Dan Roe"), rows(search));
        filter.findViewById(ViewIds.firstFilterRow).performClick();
        search.searchBox.setText("dan");
        assertEquals(List.of("Dan Field", "Dan Roe"), rows(search));
    }

    /** The rows of the search results: a group's header in brackets, else the contact's name. */
    private static List<String> rows(ContactSearchActivity search) {
        ListView list = search.getListView();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            rows.add(item instanceof ContactItem ? ContactListManager.getDisplayName((ContactItem) item)
                    : "[" + ((TextView) list.getAdapter().getView(i, null, list).findViewById(ViewIds.searchHeaderText)).getText() + "]");
        }
        return rows;
    }

    @Test
    public void unknownContactScreensCloseAndAnEmptyNumberIsNotLookedUp() {
        Activity view = Robolectric.buildActivity(ViewContactActivity.class,
                ViewContactActivity.contactIntent(app, ContactMode.VIEW, "99")).setup().get();
        assertTrue(view.isFinishing());
        Activity phone = Robolectric.buildActivity(ViewPhoneContactActivity.class,
                new Intent().putExtra("contactId", "99")).setup().get();
        assertTrue(phone.isFinishing());
        AddContactActivity add = Robolectric.buildActivity(AddContactActivity.class).setup().get();
        add.findViewById(ViewIds.CONFIRM_BUTTON).performClick();
        assertEquals(null, add.lookupRequest);
        assertEquals(null, org.robolectric.shadows.ShadowDialog.getLatestDialog());
    }

    @Test
    public void numberOfNoAppUserOffersAnExistingOrNewContact() throws Exception {
        // the settings that the app's start reads: the profile manager's address among them
        AppConfig.loadInitProperties();
        AppConfig.loadPropertiesFromLocalXml();
        AddContactActivity add = Robolectric.buildActivity(AddContactActivity.class,
                new Intent().putExtra(AddContactActivity.phoneNumberExtra, "+992900000999")).setup().get();
        add.findViewById(ViewIds.CONFIRM_BUTTON).performClick();
        waitFor(() -> add.lookupRequest.getStatus() == android.os.AsyncTask.Status.FINISHED);
        // the confirmation: add to an existing contact (the phone's own editor) or make a new one
        dialogButton(0).performClick();
        Intent edit = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, edit.getAction());
        assertEquals("+992900000999", edit.getStringExtra(ContactsContract.Intents.Insert.PHONE));
    }

    @Test
    public void contactOptionsDialogShowsAgainAfterTheScreenIsRecreated() throws Exception {
        startMainScreen();
        ActivityController<ContactListActivity> screen = Robolectric.buildActivity(ContactListActivity.class).setup();
        ListView list = screen.get().findViewById(ViewIds.contact_list);
        shadowOf(list).populateItems();
        // Ann Lee's row held: its menu offers Call and Contact options
        list.showContextMenuForChild(list.getChildAt(0));
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Contact options", menu.getAdapter().getItem(1).toString());
        shadowOf(menu).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("This contact is already blocked.", shownMessage());
        // the phone turned: the screen is made anew with its dialog
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("This contact is already blocked.", shownMessage());
    }

    // ------------------------------------------------------------------ helpers

    /** The image of the tick box that the list's first row shows. */
    private static int tickShown(ListView list) {
        ViewGroup area = list.getChildAt(0).findViewById(ViewIds.selectionArea);
        for (int i = 0; i < area.getChildCount(); i++) {
            if (area.getChildAt(i).getVisibility() == View.VISIBLE) {
                return shadowOf(((ImageView) area.getChildAt(i)).getDrawable()).getCreatedFromResId();
            }
        }
        return 0;
    }

    private static List<String> listed(ContactListActivity activity) {
        List<String> names = new ArrayList<String>();
        for (Object item : ContactListActivity.getContactAdapter(activity).items) {
            if (((ContactItem) item).getKind() != ContactType.NUMBER_ITEM_CONTACT) {
                names.add(((unnamed.Contact) item).getDisplayName());
            }
        }
        return names;
    }

    /** The name that an open contact screen shows (a closed one fails). */
    private static String shownName(Activity screen) {
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
        return ((TextView) screen.findViewById(ViewIds.nameText)).getText().toString();
    }

    private List<String> search(String text) {
        ContactListActivity.getSearchField(activity).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> found = new ArrayList<String>();
        for (Object item : ContactSearchIndex.searchResults.values()) {
            found.add(((unnamed.Contact) item).getDisplayName());
        }
        return found;
    }

    /**
     * Signs in with the SIP stand-in, then opens the main screen as the login does and lets
     * Android start the services that it asks for.
     */
    private void startMainScreen() throws Exception {
        if (RegistrationManager.registrationState != RegistrationState.REGISTERED) {
            Subscribers.setPassword(ME, "secret41");
            Subscribers.setPassword(PEER, "secret42");
            Subscribers.setPassword(NEWCOMER, "secret43");
            TestPhone.signIn(ME, "secret41");
        }
        Robolectric.buildActivity(Client.class).setup();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            @SuppressWarnings("unchecked")
            Class<Service> type = (Class<Service>) Class.forName(started.getComponent().getClassName());
            Robolectric.buildService(type, started).create().startCommand(0, 1);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the platform dialog that shows last (none: null). */
    private static String shownMessage() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return dialog.isShowing() ? String.valueOf(shadowOf(dialog).getMessage()) : null;
    }

    /** A button of the dialog shown last (the app's own message dialog), by its place in the row. */
    private static View dialogButton(int index) {
        ViewGroup row = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(ViewIds.buttonRow);
        return row.getChildAt(index);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What another app (the phone's own contacts app) writes: a raw contact, its name, a number. */
    public static void addContact(ContentResolver resolver, String name, String number) {
        ContentValues raw = new ContentValues();
        raw.putNull(ContactsContract.RawContacts.ACCOUNT_NAME);
        long id = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, raw));
        ContentValues row = new ContentValues();
        row.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        row.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        row.put(StructuredName.DISPLAY_NAME, name);
        resolver.insert(ContactsContract.Data.CONTENT_URI, row);
        row = new ContentValues();
        row.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        row.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        row.put(Phone.NUMBER, number);
        row.put(Phone.TYPE, Phone.TYPE_MOBILE);
        resolver.insert(ContactsContract.Data.CONTENT_URI, row);
    }

    /**
     * The contacts provider of the phone, in an in-memory database: raw contacts and their data
     * rows (name, numbers, photo), each raw contact its own contact, read through the contacts,
     * data and phone numbers views. A change to the data is reported on the phone numbers view.
     */
    public static class Provider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " account_name TEXT, account_type TEXT, custom_ringtone TEXT)");
            db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
                    + " contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT, data14 TEXT,"
                    + " data15 BLOB)");
            db.execSQL("CREATE VIEW contacts AS SELECT r._id AS _id, CAST(r._id AS TEXT) AS lookup,"
                    + " (SELECT data1 FROM data WHERE raw_contact_id = r._id AND mimetype = '"
                    + StructuredName.CONTENT_ITEM_TYPE + "') AS display_name,"
                    + " CASE WHEN EXISTS (SELECT 1 FROM data WHERE raw_contact_id = r._id AND mimetype = '"
                    + Phone.CONTENT_ITEM_TYPE + "') THEN '1' ELSE '0' END AS has_phone_number,"
                    + " (SELECT _id FROM data WHERE raw_contact_id = r._id AND mimetype = '"
                    + Photo.CONTENT_ITEM_TYPE + "') AS photo_id FROM raw_contacts r");
            db.execSQL("CREATE VIEW data_view AS SELECT d.*, c.lookup AS lookup, c.display_name AS display_name"
                    + " FROM data d JOIN contacts c ON c._id = d.contact_id");
            db.execSQL("CREATE VIEW raw_contacts_view AS SELECT _id, _id AS contact_id FROM raw_contacts");
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            if (uri.equals(ContactsContract.RawContacts.CONTENT_URI)) {
                return ContentUris.withAppendedId(uri, db.insert("raw_contacts", null, values));
            }
            ContentValues row = new ContentValues(values);
            row.put("contact_id", row.getAsLong(ContactsContract.Data.RAW_CONTACT_ID));
            long id = db.insert("data", null, row);
            changed();
            return ContentUris.withAppendedId(uri, id);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            List<String> path = uri.getPathSegments();
            String view = "data_view";
            String where = null;
            String[] whereArgs = new String[0];
            if (path.get(0).equals("raw_contacts")) {
                view = "raw_contacts_view";
                where = "_id = ?";
                whereArgs = new String[] { path.get(1) };
            } else if (path.get(0).equals("data")) {
                if (path.size() > 1) {
                    where = "mimetype = ?";
                    whereArgs = new String[] { Phone.CONTENT_ITEM_TYPE };
                }
            } else if (path.size() > 2 && path.get(2).equals(ContactsContract.Contacts.Photo.CONTENT_DIRECTORY)) {
                where = "contact_id = ? AND mimetype = ?";
                whereArgs = new String[] { path.get(1), Photo.CONTENT_ITEM_TYPE };
            } else {
                view = "contacts";
                if (path.size() > 1) {
                    where = "_id = ?";
                    whereArgs = new String[] { path.get(path.size() > 2 ? 2 : 1) };
                }
            }
            if (selection != null) {
                where = where == null ? selection : where + " AND (" + selection + ")";
            }
            return db.query(view, projection, where,
                    args == null ? whereArgs : DatabaseUtils.appendSelectionArgs(whereArgs, args), null, null, order);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            if (uri.getPathSegments().get(0).equals("contacts")) {
                // a contact's own settings (its ring tone)
                return db.update("raw_contacts", values, "_id = ?", new String[] { uri.getLastPathSegment() });
            }
            int count = db.update("data", values, selection, args);
            changed();
            return count;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            int count;
            if (uri.getPathSegments().get(0).equals("contacts")) {
                // a whole contact, by its lookup key
                String[] key = { uri.getPathSegments().get(2) };
                count = db.delete("raw_contacts", "_id = ?", key);
                db.delete("data", "raw_contact_id = ?", key);
            } else {
                count = db.delete("data", selection, args);
            }
            changed();
            return count;
        }

        private void changed() {
            getContext().getContentResolver().notifyChange(Phone.CONTENT_URI, null);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
