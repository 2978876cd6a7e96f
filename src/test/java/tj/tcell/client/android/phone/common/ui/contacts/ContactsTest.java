package tj.tcell.client.android.phone.common.ui.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppStarter;
import unnamed.ContactItem;
import unnamed.ContactManager2;
import unnamed.ContactSearchIndex;
import unnamed.ContactType;

/**
 * The phone's contacts, put into the contacts provider, are loaded by the app and listed on the
 * contacts tab, and its search box finds them by name and by number.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    private ContactListActivity activity;

    @Before
    public void setUp() throws Exception {
        Robolectric.buildContentProvider(Provider.class).create(ContactsContract.AUTHORITY);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        addContact(resolver, "Ann Lee", "555-0123");
        addContact(resolver, "Bob Stone", "(777) 88 99");
        // The load that the app runs at start; it broadcasts that the list is downloaded.
        AppStarter.runInitTask();
        long end = System.currentTimeMillis() + 5000;
        while (ContactManager2.contactsById.size() < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        activity = Robolectric.buildActivity(ContactListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsTheProvidersContactsByName() {
        List<String> names = new ArrayList<String>();
        for (Object item : ContactListActivity.getContactAdapter(activity).items) {
            if (((ContactItem) item).getKind() != ContactType.NUMBER_ITEM_CONTACT) {
                names.add(((unnamed.Contact) item).getDisplayName());
            }
        }
        assertEquals(List.of("Ann Lee", "Bob Stone"), names);
    }

    @Test
    public void searchBoxFindsByNamePartAndByNumberAndMissesOthers() {
        assertEquals(List.of("Bob Stone"), search("sto"));
        assertEquals(List.of("Ann Lee"), search("5550"));
        assertEquals(List.of("Bob Stone"), search("7778899"));
        assertEquals(List.of(), search("xyz"));
        // A name matches from the start of one of its words only.
        assertEquals(List.of(), search("tone"));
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
     * The contacts provider of the phone, kept in memory: raw contacts and their data rows, read
     * back through the phone numbers view (each number row with its contact's id and name).
     */
    public static class Provider extends ContentProvider {
        private final List<ContentValues> data = new ArrayList<ContentValues>();
        private long rawContacts;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            if (uri.equals(ContactsContract.RawContacts.CONTENT_URI)) {
                return ContentUris.withAppendedId(uri, ++rawContacts);
            }
            ContentValues row = new ContentValues(values);
            row.put(ContactsContract.Data._ID, data.size() + 1);
            data.add(row);
            return ContentUris.withAppendedId(uri, data.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (!uri.equals(Phone.CONTENT_URI)) {
                return cursor;
            }
            for (ContentValues row : data) {
                if (!Phone.CONTENT_ITEM_TYPE.equals(row.getAsString(ContactsContract.Data.MIMETYPE))) {
                    continue;
                }
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    if (projection[i].equals(ContactsContract.Data.CONTACT_ID)) {
                        values[i] = row.get(ContactsContract.Data.RAW_CONTACT_ID);
                    } else if (projection[i].equals(ContactsContract.Contacts.DISPLAY_NAME)) {
                        values[i] = nameOf(row.getAsLong(ContactsContract.Data.RAW_CONTACT_ID));
                    } else {
                        values[i] = row.get(projection[i]);
                    }
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        private String nameOf(long rawContactId) {
            for (ContentValues row : data) {
                if (StructuredName.CONTENT_ITEM_TYPE.equals(row.getAsString(ContactsContract.Data.MIMETYPE))
                        && row.getAsLong(ContactsContract.Data.RAW_CONTACT_ID) == rawContactId) {
                    return row.getAsString(StructuredName.DISPLAY_NAME);
                }
            }
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
