/*
 * Mirrors the device's phone contacts in memory and edits them in the system contacts provider.
 * The load methods read Phone data rows, group them by contact id into Contact objects holding
 * ContactDetail numbers, publish them in contactsById and keep a sorted list of number, label and
 * name keys in sortedNameKeys; the find and get methods then scan that map. Edits build
 * ContentProviderOperation batches aimed at the contact's raw contacts, which getRawContactIds
 * finds and buildRawContactSelection turns into a selection. Name and number updates record the
 * lookup URI first; if the contact id it resolves to changes, they broadcast a migration event and
 * move the in-memory contact and its IM session with replaceContact. Buddies are tied to contacts
 * by comparing stripped phone numbers with the buddy's contact key or profile info.
 */
package unnamed;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMSessionsActivity;

public class ContactManager2 {
	
	/**
	 * Handed to logError as its operation argument when fetchContactFromPhone fails.
	 */
	private static final String logTag = AppConfig.appName;
	
	// in-memory contacts by id
	public static ConcurrentHashMap<String, Contact> contactsById = new ConcurrentHashMap();
	/**
	 * Maps a looked-up number string to the id of the contact that matched it. findContactByNumber
	 * fills it on every scan hit and trusts an entry only while that id still resolves in
	 * contactsById, because loadContacts replaces the map without clearing this cache.
	 */
	public static Map idByNumber = new HashMap();

	// list of sorted keys of contact numbers
	public static ArrayList sortedNameKeys = new ArrayList();

	/**
	 * Reset at the start of loadContacts and set again only after a non-null cursor has been read
	 * and contactsById swapped, so it stays false when the provider returns no cursor.
	 */
	public static boolean contactsLoaded = false;

	/**
	 * Cleared by loadContacts, since a fresh map has no avatars. Set by loadContactPhotos or
	 * loadPhotosForUri after they walk their whole cursor; an exception in either leaves it
	 * unchanged.
	 */
	public static boolean photosLoaded = false;

	// Broadcast actions
	public final static String ACTION_CONTACT_LIST_DOWNLOADED = AppConfig.appTitle + "_PHONE_CONTACT_LIST_DOWNLOADED_ACTION";
	/**
	 * Sent by fetchContactFromPhone on an exception only while contactsById is empty, so a failed
	 * single-contact fetch stays silent once any contacts are loaded.
	 */
	public final static String ACTION_CONTACT_LIST_DOWNLOAD_FAILED = AppConfig.appTitle + "_PHONE_CONTACT_LIST_DOWNLOAD_FAILED_ACTION";
	
	/**
	 * Sent by deleteContact whenever cleanup is requested, whether or not the deleted id was in
	 * memory.
	 */
	public final static String ACTION_CONTACT_DELETED = AppConfig.appTitle + "_PHONE_CONTACT_DELETED_ACTION";

	public static boolean loading = false;
	public static boolean updating = false;
	/** Whether a phone contact screen is open; cleared when it is destroyed. */
	public static boolean contactViewActive = false;

	// Properties to query for Contacts.
	private static final String[] PHONE_PROJECTION = new String[] {
			ContactsContract.Data.CONTACT_ID, // 0
			ContactsContract.Contacts.DISPLAY_NAME, // 1
			ContactsContract.CommonDataKinds.Phone.DATA, // 2
			ContactsContract.CommonDataKinds.Phone.TYPE, // 3
			ContactsContract.CommonDataKinds.Phone.LABEL, // 4
	};

	public ContactManager2() {}
	
	/**
	 * Rebuilds the whole in-memory list from every Phone data row, ordered by row _id so each
	 * contact's numbers keep their stored order. Rows sharing a CONTACT_ID merge into one Contact
	 * in a fresh map, and that map replaces contactsById only after the cursor is read, so readers
	 * keep the previous map until then. Being static synchronized, it excludes the other
	 * synchronized loaders and finders of this class while it runs.
	 */
	public static synchronized void loadContacts() {
		// empty out the in-memory data structures
		final ConcurrentHashMap cache = new ConcurrentHashMap();
		// The key list is shared and emptied in place right away, unlike the contact map. If the
		// query yields no cursor, the list stays empty while contactsById keeps its old contents.
		sortedNameKeys.clear();

		contactsLoaded = false;
		photosLoaded = false;
		
		Cursor cursor = null;

		String sortOrder = "_id ASC";

		try {
			cursor = AppConfig.context.getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
					PHONE_PROJECTION, 
					null, 
					null,
					sortOrder
					);
			if(cursor != null) {
				final int nameColumn = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
				final int idColumnNum = cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID);
				final int numberColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA);
				final int typeColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
				final int labelColumn  = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL);

				final int lookupColumn = cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY);
				
				while (cursor.moveToNext()) {
					String contactId = Long.toString(cursor.getLong(idColumnNum));
					if (contactId != null) {
						String contactName = cursor.getString(nameColumn);
						String phone = cursor.getString(numberColumn);
						String phoneTypeRaw = cursor.getString(typeColumn);
						String label = cursor.getString(labelColumn);
						
						// The Contact is created from the first row of each id, before the type
						// and number checks below. A contact whose rows are all skipped therefore
						// still enters the map, with an empty number list.
						Contact contact = (Contact) cache.get(contactId);
						if(contact == null) {
							contact = new Contact();
							contact.setId(contactId);
							contact.setDisplayName(contactName);
							cache.put(contactId, contact);
						}
						
						// fix for phone type
						String phoneType = phoneTypeRaw;
						// A missing TYPE falls back to the LABEL text, and a row with neither is
						// dropped. Example: TYPE "2" parses to type id 2. With TYPE null and LABEL
						// "Office", the parse fails and the error is printed, but the detail is
						// still added with label "Office" and no type id set.
						if(phoneType == null) {
							if(label != null) {
								phoneType = label;
							} else {
								continue;
							}
						}
						
						if(contactName != null && phone != null) {
							ContactDetail detail = new ContactDetail();
							detail.setNumber(phone);
							detail.setNumberTypeLabel(label);
							
							try {
								int typeId = Integer.parseInt(phoneType);
								detail.setNumberTypeId(typeId);
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}

							contact.getPhoneNumbers().add(detail);
							// Keys join number, label and name and drop every space; a null label
							// is appended as the text "null". Example: number "555 0100", label
							// null and name "Ann Lee" give "5550100nullAnnLee". deleteContact
							// rebuilds keys the same way to remove them.
							sortedNameKeys.add((phone + label + contactName).replace(" ", ""));
						}
					}
				}
				
				cursor.close();
				
				// Swapping the reference publishes the complete map at once; iterators over the
				// previous map are unaffected.
				contactsById = cache;
				
				contactsLoaded = true;
				Collections.sort(sortedNameKeys);
			
				// Runs only after a successful load, so session titles are taken from the new map.
				ImManager.refreshSessionTitles();
			}
		} finally {
			if(cursor != null)
				cursor.close();
		}
	}
	
	/**
	 * Parses the Phone rows exactly as loadContacts does, but into local structures, leaving
	 * contactsById and the static key list untouched. The result is a single-entry table. Its key
	 * is the number of distinct contact ids seen, including those whose rows were all skipped, and
	 * its value is the sorted list of number, label and name key strings. Example: three usable
	 * rows for two contacts give {2: [three sorted keys]}.
	 */
	public static synchronized Hashtable<Integer, ArrayList<Contact>> loadContactsSnapshot() {
		// build the data structures for the snapshot
		final Hashtable cache = new Hashtable();
		// This local shadows the static field, so the snapshot's keys never reach the shared list.
		final ArrayList sortedNameKeys = new ArrayList();

		Cursor cursor = null;

		try {
			cursor = AppConfig.context.getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
					PHONE_PROJECTION, 
					null, 
					null,
					null
			);
			if(cursor != null) {
				final int nameColumn = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
				final int idColumnNum = cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID);
				final int numberColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA);
				final int typeColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
				final int labelColumn  = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL);
												
				while (cursor.moveToNext()) {
					String contactId = Long.toString(cursor.getLong(idColumnNum));
					if (contactId != null) {
						String contactName = cursor.getString(nameColumn);
						String phone = cursor.getString(numberColumn);
						String phoneTypeRaw = cursor.getString(typeColumn);
						String label = cursor.getString(labelColumn);

						Contact contact = (Contact) cache.get(contactId);
						if(contact == null) {
							contact = new Contact();
							contact.setId(contactId);
							contact.setDisplayName(contactName);
							cache.put(contactId, contact);
						}
						
						// fix for phone type
						String phoneType = phoneTypeRaw;
						if(phoneType == null) {
							if(label != null) {
								phoneType = label;
							} else {
								continue;
							}
						}
						
						if(contactName != null && phone != null) {
							ContactDetail detail = new ContactDetail();
							detail.setNumber(phone);
							detail.setNumberTypeLabel(label);
							
							try {
								int typeId = Integer.parseInt(phoneType);
								detail.setNumberTypeId(typeId);
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}

							contact.getPhoneNumbers().add(detail);
							sortedNameKeys.add((phone + label + contactName).replace(" ", ""));
						}
						
					}
				}
				
				cursor.close();
			}
		} finally {
			// The cursor is normally closed after the loop, so this close only runs when an
			// exception left it open.
			if(cursor != null && !cursor.isClosed())
				cursor.close();
		}
		
		int count = cache.size();
		
		Collections.sort(sortedNameKeys);
		
		Hashtable<Integer, ArrayList<Contact>> result = new Hashtable<Integer, ArrayList<Contact>>();
		result.put(count, sortedNameKeys);
		return result;
				
	}
	
	/**
	 * See if the specified phone number is unique. If zero or 1 
	 * then the number is unique. If > 1, it's not
	 * 
	 * @param theNumber
	 * @return isUnique
	 */
	public static boolean isUniqueNumber(String theNumber) {
		// Counts contacts, not numbers: each contact adds at most one, when its findRecordByName
		// returns a detail for the number. Zero or one hit means unique. Example: the same number
		// stored under two contacts gives found = 2 and a result of false.
		boolean result = false;
		
		int found = 0;
		Iterator itr = contactsById.entrySet().iterator();
		while (itr.hasNext()) {
			Map.Entry pairs = (Map.Entry)itr.next();
			Contact contact = (Contact)pairs.getValue();
			ContactDetail detail = contact.findRecordByName(theNumber);
			if(detail != null) {
				found++;
			}
		}
		
		if ((found == 0) || (found == 1))
			result = true;
		
		return result;
	}
	
	/**
	 * Removes from its group every buddy whose URI matches the given key.
	 * 
	 * @param contactKey
	 */
	public static void refreshBuddyStatus(String contactKey) {
	
		// Both the buddy URI and the key are trimmed and lose every "sip:" before an exact
		// comparison, so "sip:alice@host" matches " alice@host". Each entry of every contact is
		// cast to Buddy and, on a match, told to remove itself from its contact.
		Collection<Contact> values = contactsById.values();
		
		for (Contact contact : values) {
			for (int i = 0; i < contact.getAllEntries().size(); i++) {
				Buddy buddy = (Buddy) contact.getAllEntries().get(i);
				if (buddy.getUri().trim().replace("sip:", "").equals(contactKey.trim().replace("sip:", ""))) {
					buddy.removeFromContact();
				}
			}
		}
	}
	
	/**
	 * Turns a Phone TYPE constant into display text. TYPE_CUSTOM returns the given label
	 * unchanged, and HOME, MOBILE and WORK return their own resource strings. Any other type, such
	 * as a fax type, returns the "other" string and discards the given label.
	 */
	public static String getLabelForType(int type, String label) {
		switch (type) {
			case ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM:
				// Custom type keeps the given label
				break;
			case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
				label = AppConfig.resources.getString(StringIds.LABEL_HOME);
				break;
			case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
				label = AppConfig.resources.getString(StringIds.LABEL_MOBILE);
				break;
			case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
				label = AppConfig.resources.getString(StringIds.LABEL_WORK);
				break;

			default:
				label = AppConfig.resources.getString(StringIds.LABEL_OTHER);
		}
		return label;
	}
	
	/**
	 * Returns the contact in the list with a specifc name.
	 * 
	 * @param name
	 *            Name of the contact to returns.
	 * @return The contact with the specified name if it exists, null otherwise.
	 */
	public static Contact findContactByDisplayName(String name) {

		// Linear scan with a case-sensitive equals. When several contacts share a name, which one
		// is returned depends on the map's iteration order.
		Iterator itr = contactsById.values().iterator();
		while (itr.hasNext()) {
			Contact contact = (Contact) itr.next();
			if (contact.getDisplayName().equals(name)) {
				return contact;
			}
		}

		return null;
	}
	
	/**
	 * Tries the number cache first, then visits each contact in turn. For each contact it tries
	 * exact string matches before Utils.isSameNumberIgnoringFormat, and only then moves on. A
	 * loose match in one contact can therefore win over an exact match in a contact visited later.
	 * Any hit is cached in idByNumber; no match returns null and caches nothing.
	 */
	public static Contact findContactByNumber(String number) {
		
		Contact contactFound = null;

		// Check cache first
		String cachedId = (String)idByNumber.get(number);
		// A cached id is ignored when its contact is gone from the map, as after a reload or
		// delete, and the full scan runs instead.
		if(cachedId != null && contactsById.get(cachedId) != null) {
			return (Contact) contactsById.get(cachedId);
		}

		if(contactsById != null) {
			
			Iterator it = contactsById.values().iterator();
			while(it.hasNext()) {
				Contact contactByID = (Contact) it.next();
				List details = contactByID.getPhoneNumbers();

				// using the strict match
				for (int i = 0; i < details.size(); i++) {
					ContactDetail detail = (ContactDetail) details.get(i);
					if (detail.getNumber().equals(number)) {
						contactFound = contactByID;
						idByNumber.put(number, contactByID.getId());
						return contactFound;
					}
				}
			
				// then a looser match ignoring the number format
				for (int i = 0; i < details.size(); i++) {
					ContactDetail detail = (ContactDetail) details.get(i);
					if (Utils.isSameNumberIgnoringFormat(detail.getNumber(), number)) {
						contactFound = contactByID;
						idByNumber.put(number, contactByID.getId());
						return contactFound;
					}
				}
			}

		}
		
		return contactFound;
	}

	/**
	 * Collects contacts with a number that Utils.isSameNumber equates to the stripped input,
	 * looking only at details not yet linked to a buddy. There is no de-duplication, so a contact
	 * with two matching unlinked numbers appears twice.
	 */
	public synchronized static ArrayList findContactsByPhone(String number) {
		
		ArrayList contacts = new ArrayList();
		
		// strip the number format
		String strippedNumber = Utils.stripPhoneFormatting(number);

		if(contactsById != null) {
			Iterator it = contactsById.values().iterator();
			while(it.hasNext()) {
				Contact contactByID = (Contact) it.next();
				List details = contactByID.getPhoneNumbers();
				Iterator itr = details.iterator();
				while(itr.hasNext()) {
					ContactDetail detail = (ContactDetail) itr.next();
					// Make sure the strippedNumber (incoming number) is NOT an EntryName within the Contact (else the
					// substring match will find itself as a match!)
					if ((Utils.isSameNumber(detail.getNormalizedNumber(), strippedNumber)) && (detail.getEntry() == null)) {
						contacts.add(contactByID);
    				}
				}
			}
		}

		return contacts;
	}
	
	/**
	 * Load all contact photos for all contacts
	 */
	public static synchronized void loadContactPhotos() {
		// Walks every aggregate contact that has a phone number and loads the photo named by its
		// PHOTO_ID. The photo goes to the in-memory contact found by display name, not by id, so
		// same-named contacts resolve to whichever one findContactByDisplayName returns. Any
		// exception, including a null cursor, is printed and leaves photosLoaded unchanged.
		logMessage("createPhotoDataSet", "entered");

		Uri target = ContactsContract.Contacts.CONTENT_URI;
		Cursor cursor = null;

		try {
			String[] PHOTO_PROJECTION = {
					ContactsContract.Contacts.DISPLAY_NAME,
					ContactsContract.Contacts._ID,
					ContactsContract.Contacts.PHOTO_ID
			};
			
			final String SELECTION = ContactsContract.Contacts.HAS_PHONE_NUMBER + "='1'";
			
			cursor = AppConfig.context.getContentResolver().query(
					target, 
					PHOTO_PROJECTION, 
					SELECTION,
					null, 
					"_id"
			);
			
			final int displayNameColIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
			final int photoIdColIndex = cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_ID);
		
			if (cursor.moveToFirst()) {
				
				while (!cursor.isAfterLast()) {

					String photoId = cursor.getString(photoIdColIndex);
					Bitmap photo = loadContactPhoto(photoId);

					String rawName = cursor.getString(displayNameColIndex);
					if (photo != null && !TextUtils.isEmpty(rawName)) {
						
						Contact contact = findContactByDisplayName(rawName);
						if(contact != null) {
							// The contact's label field is reused to hold the photo's data-row id.
							contact.setLabel(photoId);
							contact.setAvatar(photo);
							
							// Save changes to cache
							contactsById.put(contact.getId(), contact);
						}
					}

					cursor.moveToNext();
				}
			}
			cursor.close();
			photosLoaded = true;
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null)
				cursor.close();
		}
	}
	
	/*
	 * Utility method to retrieve the contact photo associated
	 * with the specified photo Id
	 */	
	private static Bitmap loadContactPhoto(String photoId) {
		// Reads the PHOTO blob of the Data row whose _ID is photoId and decodes it. A null id or
		// no matching row gives null, and an OutOfMemoryError while decoding is printed and also
		// gives null. Other exceptions, such as one from a null blob, propagate to the caller;
		// both callers catch Exception.
		logMessage("retrieveContactPhoto", "entered");
		
		Bitmap bitmap = null;
		Cursor cursor = null;
		try {
			ContentResolver cr = AppConfig.context.getContentResolver();

			if (photoId != null) {
				cursor = cr.query(
						ContactsContract.Data.CONTENT_URI, 
						new String[] {ContactsContract.CommonDataKinds.Photo.PHOTO}, 
						ContactsContract.Data._ID + "=?", 
						new String[] {photoId}, 
						null
				);
				
				if (cursor.moveToFirst()) {
					byte[] photoBytes = cursor.getBlob(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO));
					bitmap = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);
				}
			}
		} catch(OutOfMemoryError e) {
			e.printStackTrace();
		} finally {
			if(cursor != null)
				cursor.close();
		}

		return bitmap;
	}
	
	/**
	 * Get a list of phone numbers for a contact.
	 * 
	 * @param contactId
	 *            Key of contact to find numbers for
	 * @return A list of phone numbers associated with that contact
	 */
	public static ArrayList getContactNumbers(String contactId) {
		// Works only from memory: a null or empty id, or an id not in contactsById, gives an empty
		// list. Numbers pass through Utils.stripPhoneFormatting, those that come back null or
		// empty are dropped, and the rest are sorted as strings.
		ArrayList e164Numbers = new ArrayList();
		
		if (contactId == null || TextUtils.isEmpty(contactId))
			return e164Numbers;
	
		Contact contact = (Contact)contactsById.get(contactId);
		if (contact == null) 
			return e164Numbers;
		
		List details = ((Contact) contact).getPhoneNumbers();
		int numDetails = details.size();
		if (numDetails > 0) {
			for (int i = 0; i < numDetails; i++) {
				ContactDetail detail = (ContactDetail)details.get(i);
				String e164Number = Utils.stripPhoneFormatting(detail.getNumber());
				if(e164Number != null && e164Number.length() > 0) {
					e164Numbers.add(e164Number);
				}
			}
		}
		
		Collections.sort(e164Numbers);
		return e164Numbers;
	}
	
	/**
	 * Get a list of phone numbers of a contact that are linked to a buddy.
	 * 
	 * @param contactId
	 *            Key of contact to find numbers for
	 * @return A list of phone numbers associated with that contact
	 */
	public static ArrayList getDisplayNumbers(String contactId) {

		// Unlike getContactNumbers there is no guard: the id must be present in contactsById, or
		// reading its phone numbers throws NullPointerException. Only numbers already linked to a
		// buddy are returned, stripped and sorted.
		ArrayList numbers = new ArrayList();
		Contact contact = (Contact)contactsById.get(contactId);
		List details = ((Contact) contact).getPhoneNumbers();
		int numDetails = details.size();
		if (numDetails > 0) {
			for (int i = 0; i < numDetails; i++) {
				ContactDetail detail = (ContactDetail)details.get(i);
				Buddy entry = detail.getEntry();
				if(entry != null) {
					String number = Utils.stripPhoneFormatting(detail.getNumber());
					numbers.add(number);
				}
			}
		}
		
		Collections.sort(numbers);
		return numbers;
	}
	
	/**
	 * Get a list of phone numbers for a contact.
	 * 
	 * @param contactId
	 *            Key of contact to find numbers for
	 * @return A list of phone numbers associated with that contact
	 */
	public static ArrayList getMatchingNumbers(String contactId) {

		// Returns ContactDetail objects rather than strings: the details whose buddy is not
		// registered. It returns none at all unless the contact reports a known number type. An id
		// not in contactsById throws NullPointerException straight away.
		ArrayList numbers = new ArrayList();
		Contact contact = (Contact)contactsById.get(contactId);
		if (contact == null)
			throw new NullPointerException();
		List details = ((Contact) contact).getPhoneNumbers();
		int numDetails = details.size();
		if (numDetails > 0) {
			for (int i = 0; i < numDetails; i++) {
				ContactDetail detail = (ContactDetail)details.get(i);
				Buddy entry = detail.getEntry();
				if (entry != null && contact.hasKnownNumberType()) {
					if (!detail.getEntry().isRegistered()) {
						numbers.add(detail);
					}
				}
			}
		}
		return numbers;
	}

	/**
	 * Get a list of connect-able SIP addresses for a contact
	 * 
	 * @param contactId
	 *            Key of contact to find numbers for
	 * @return A list of phone numbers associated with that contact
	 */
	public static synchronized ArrayList getConnectedNumbers(String contactId) {
		// Falls back to the provider when the id is not cached: fetchContactById loads and caches
		// the contact. Failures there are swallowed, so a null id or an unknown id ends in an
		// empty list; a null id fails because Long.parseLong throws NumberFormatException. Details
		// linked to a buddy are returned in ContactComparator order.
		ArrayList list = new ArrayList();

		Contact contact = contactId == null ? null : (Contact)contactsById.get(contactId);
		if (contact == null) {
			try {
				contact = fetchContactById(contactId);
			} catch (Exception e) {
				// ignored, an unknown contact yields an empty list
			}
		}
		
		if(contact != null && contact.getPhoneNumbers() != null) {
			List details = ((Contact) contact).getPhoneNumbers();
			int numDetails = details.size();
			if (numDetails > 0) {
				for (int i = 0; i < numDetails; i++) {
					ContactDetail detail = (ContactDetail)details.get(i);
					Buddy entry = detail.getEntry();
					if (entry != null) {
						list.add(detail);
					}
				}
			}
			
			Collections.sort((List) list, new ContactComparator());
		}

		return list;
	}
	
	/**
	 * Delete a contact.
	 * 
	 * @param id of the contact in the DB
	 * @param cleanup remove from contact list
	 */
	public static void deleteContact(Context context, long id, boolean cleanup) {
		
		// The id is concatenated into the selection. For each matching row, the lookup URI built
		// from its LOOKUP_KEY is deleted, and a failing row is only printed. With cleanup, the
		// contact is dropped from contactsById and each of its keys is removed from
		// sortedNameKeys, using the same number, label and name shape loadContacts builds. The
		// list is then saved through Utils.saveSortedRecords before ACTION_CONTACT_DELETED is
		// broadcast.
		Cursor cursor = context.getContentResolver().query(
				ContactsContract.Contacts.CONTENT_URI, 
				null, 
				ContactsContract.Contacts._ID + "=" + id,
				null, 
				null
		);

		while (cursor.moveToNext()) {
			try {
				String lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
				Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
				context.getContentResolver().delete(
						uri, 
						ContactsContract.Contacts._ID + "=" + id, 
						null
				);
				
			} catch (Exception e) {
				System.out.println(e.getStackTrace());
			}
		}

		if (cursor != null) {
			cursor.close();
		}
		
		if(cleanup && contactsById != null) {
			Contact doomedContact = (Contact)contactsById.get(String.valueOf(id));
			if (doomedContact != null) {
				// clean up local contact list
				contactsById.remove(String.valueOf(id));
				List details = doomedContact.getPhoneNumbers();
				for (int i = 0; i < details.size(); i++) {
					ContactDetail detail = (ContactDetail) details.get(i);
					String number = detail.getNumber();
					String type = detail.getNumberTypeLabel();
					String name = doomedContact.getDisplayName();
					if (sortedNameKeys != null) {
						// List.remove(Object) drops only the first equal key, so a key stored
						// twice leaves one copy behind.
						sortedNameKeys.remove((number + type + name).replace(" ", ""));
						Collections.sort(sortedNameKeys);
					}
				}
				try {
					Utils.saveSortedRecords();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}    				

			Utils.sendBroadcastAction(ACTION_CONTACT_DELETED);
		}
	}
	
	/**
	 * Long.parseLong rejects a null or non-numeric id with NumberFormatException, which reaches
	 * the caller. A found contact is cached under its id and linked to any buddy already attached
	 * to a contact with the same id.
	 */
	public static Contact fetchContactById(String id) {
		
		Contact contact = fetchContactFromPhone(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(id)));
		
		if(contact == null) {
			return null;
		} else if(contact != null) {
			// add this to the in-memory list
			contactsById.put(contact.getId(), contact);
			linkContactToBuddies(contact);
		}    				

		return contact;
	}
	
	/**
	 * Reads column names and Phone.CONTENT_URI by reflection from the ContactsContract classes,
	 * named as strings. It then queries the given URI for contacts that have a phone number, and
	 * queries each contact's phone rows separately by CONTACT_ID. Each usable number becomes a
	 * ContactDetail and adds a key to the shared sortedNameKeys. On any exception the error hook
	 * runs, the failure broadcast may be sent and null is returned. The finally block always
	 * reconciles ImManager.sessions with contactsById and then closes both cursors.
	 */
	public static Contact fetchContactFromPhone(Uri uri) {
		
		Contact contact = null;
		Cursor cursor = null;
		Cursor phonesCursor = null;
		
		try {
			ContentResolver contactProvider = AppConfig.context.getContentResolver();
			
			String ContactsContract_Contacts = "android.provider.ContactsContract$Contacts";
			Class classReference = Class.forName(ContactsContract_Contacts);

			Field field = classReference.getField("DISPLAY_NAME");
			// The fields are static, so the object passed to Field.get is ignored.
			Object obj = field.get(classReference);
			String DISPLAY_NAME = (String) obj;

			field = classReference.getField("_ID");
			obj = field.get(classReference);
			String _id = (String) obj;
			
			field = classReference.getField("HAS_PHONE_NUMBER");
			obj = field.get(classReference);
			String HAS_PHONE_NUMBER = (String) obj;

			final String SELECTION = HAS_PHONE_NUMBER + "='1'";
			
			String[] PHONE_PROJECTION = new String[] {
					DISPLAY_NAME,
				   	_id,
				   	HAS_PHONE_NUMBER
			};
			
			String ContactsContract_CommonDataKinds_Phone = "android.provider.ContactsContract$CommonDataKinds$Phone";
			Class classReference2 = Class.forName(ContactsContract_CommonDataKinds_Phone);
			
			field = classReference2.getField("CONTENT_URI");
			obj = field.get(classReference2);
			Uri CONTENT_URI = (Uri) obj;

			field = classReference2.getField("NUMBER");
			obj = field.get(classReference2);
			String NUMBER = (String) obj;
			
			field = classReference2.getField("CONTACT_ID");
			obj = field.get(classReference2);
			String CONTACT_ID = (String) obj;
			
			field = classReference2.getField("TYPE");
			obj = field.get(classReference2);
			String TYPE = (String) obj;
			
			field = classReference2.getField("LABEL");
			obj = field.get(classReference2);
			String LABEL = (String) obj;

			// Run query
			cursor = contactProvider.query(uri, PHONE_PROJECTION, SELECTION, null, _id + " ASC");
			final int displayNameColIndex = cursor.getColumnIndex(DISPLAY_NAME);
			final int idColIndex = cursor.getColumnIndex(_id);
		
			final String[] PHONES_PROJECTION = new String[] {
					NUMBER,
					TYPE,
					LABEL
			};

			final int phonesNumberIndex = 0;
			final int phonesTypeIndex = 1;
			final int phonesLabelIndex = 2;
			
			if (cursor.moveToFirst()) {
				
				String rawName = null;
				
				while (!cursor.isAfterLast()) {
					
					long contactId = cursor.getLong(idColIndex);
					phonesCursor = contactProvider.query(CONTENT_URI, PHONES_PROJECTION, CONTACT_ID + " = " + contactId, null, null);
				
					int phonesNumberIdx = phonesCursor.getColumnIndex(PHONES_PROJECTION[phonesNumberIndex]);
					int phonesLabelIdx = phonesCursor.getColumnIndex(PHONES_PROJECTION[phonesLabelIndex]);
					int phonesTypeIdx = phonesCursor.getColumnIndex(PHONES_PROJECTION[phonesTypeIndex]);
				
					List details = new ArrayList();

					if(phonesCursor.moveToFirst()) {
						
						while(!phonesCursor.isAfterLast()) {
							
							String rawNumber = phonesCursor.getString(phonesNumberIdx);
							// The name comes from the outer contact row but is read here, so it
							// stays null for a contact without phone rows; such a contact also has
							// no details.
							rawName = cursor.getString(displayNameColIndex);
							int rawTypeId = phonesCursor.getInt(phonesTypeIdx);
							
							// Calls the static Phone.getTypeLabel(Resources, int, CharSequence)
							// with an empty custom label, which gives localized text for built-in
							// types. For type 0, TYPE_CUSTOM, that text would be the empty string,
							// so the LABEL column is used instead.
							Object phoneTypeObj = classReference2.getMethod("getTypeLabel", Resources.class, Integer.TYPE, CharSequence.class).invoke(null, AppConfig.context.getResources(), Integer.valueOf(rawTypeId), "");
							String rawTypeLabel = ((CharSequence) phoneTypeObj).toString();
					    	if(rawTypeId == 0) {
					    		rawTypeLabel = phonesCursor.getString(phonesLabelIdx);
					    	}

							if(rawName != null && rawNumber != null) {
								ContactDetail detail = new ContactDetail();
								detail.setContactName(rawName);
								detail.setNumber(rawNumber);
								detail.setNumberTypeLabel(rawTypeLabel);
								
								try {
									detail.setNumberTypeId(rawTypeId);
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}

								details.add(detail);
							
								// Sorting after each insertion keeps the shared list ordered even
								// when the method returns early below.
								sortedNameKeys.add((rawNumber + rawTypeLabel + rawName).replace(" ", ""));
								Collections.sort(sortedNameKeys);
							}
							phonesCursor.moveToNext();
						}
					}
					phonesCursor.close();
					
					if(details.size() > 0) {
						contact = new Contact();
						String stringId = Long.toString(contactId);
						contact.setId(stringId);
						contact.setDisplayName(rawName);
						contact.setPhoneNumbers(details);
						
						contactsById.put(stringId, contact);
						
						Utils.saveSortedRecords();
						
						// Returns the first contact under the URI that has at least one usable
						// number. Later rows are never read, and 839 to 842 (closing and
						// photo load) run only when no row yields a contact.
						Utils.sendBroadcastAction(ACTION_CONTACT_LIST_DOWNLOADED);
						return contact;
					}
					
					cursor.moveToNext();
				}
			}
			cursor.close();
			Utils.sendBroadcastAction(ACTION_CONTACT_LIST_DOWNLOADED);

			loadPhotosForUri(uri);
			
		} catch (Exception e) {
			logError(logTag, "Exception occurred while retrieving contact from phone!", e);
			// The failure broadcast is sent only when no contacts are in memory at all.
			if (contactsById.size() == 0) {
				Utils.sendBroadcastAction(ContactManager2.ACTION_CONTACT_LIST_DOWNLOAD_FAILED);
			}
			return null;
		} finally {
			
			// Runs on every exit, including the early return and the exception path. A session
			// whose settings contact is no longer in contactsById loses its settings. A session
			// without settings but with an address is renamed "Group" when blocked and otherwise
			// handed its own address back.
			if(ImManager.sessions != null) {
				Collection sessionsCol = ImManager.sessions.values();
				Iterator<Conversation> itr = sessionsCol.iterator();
				
				while (itr.hasNext()) {
					Conversation session = (Conversation) itr.next();
					if (session.getSettings() != null) {
						if (!contactsById.containsKey(session.getSettings().getId())) {
							session.setSettings(null);
						}
					} else if(session.getAddress() != null) {
						if(session.isBlocked()) {
							session.setAddress("Group");
						} else {
							session.setAddress(session.getAddress());
						}
					}
				}
			}
		
			if(cursor != null)
				cursor.close();
			if(phonesCursor != null)
				phonesCursor.close();
			
		}
					
		return contact;
	}

	/**
	 * method to create new contact
	 * 
	 * @param context where should we get ContentResolver
	 * @param name 
	 * @param detail 
	 * @param avatar
	 */
	static public String createContact(Context context, String name, List detail, Bitmap avatar) {
		
		// Operation 0 inserts a raw contact with a null account type and name. Each later
		// operation uses withValueBackReference(..., 0) to take that raw contact's new id, so all
		// rows land on it in one batch. The batch adds a name row only when name is non-null, one
		// Phone row per detail, and a PNG photo row when avatar is given; detail must not be null,
		// since it is iterated.
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation >();
		
		ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
				.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
				.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
				.build());
		if (name != null){
			ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
					.withValue(ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
							.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name)
							.build());
		}

		for (Iterator i = detail.iterator(); i.hasNext();) {
			ContactDetail detail2 = (ContactDetail) i.next();
			
			String label = null;
			// Extract the label only if type is CUSTOM.
			if(detail2.getNumberTypeId() == ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM)
				label = detail2.getNumberTypeLabel();
			ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
					.withValue(ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
							.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, detail2.getNumber())
							.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, detail2.getNumberTypeId())
							.withValue(ContactsContract.CommonDataKinds.Phone.LABEL, label)
							.build());
		}
		
		if(avatar != null) {
	        ByteArrayOutputStream stream = new ByteArrayOutputStream();
	        // PNG is lossless, so the quality value 100 has no effect on the bytes.
	        avatar.compress(Bitmap.CompressFormat.PNG, 100, stream);

			ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(ContactsContract.CommonDataKinds.Photo.RAW_CONTACT_ID, 0)
					.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Photo.PHOTO_FILE_ID, 0)
					.withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, stream.toByteArray())
					.build());
		}

		Uri uri = null;
		try{
			// Insert into the contacts app.
			ContentProviderResult[] res = context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
			// The first result is the raw contact insert, so uri points at the new raw contact. A
			// failed batch leaves it null, and the method then throws IllegalStateException.
			uri = res[0].uri;
			LogFactory.log("Result: " + res);
		} catch (Exception e){
			e.printStackTrace();
		}
		if (uri == null) {
			throw new IllegalStateException();
		}
		
		
		Cursor cursor = null;
		Long contactId = null;
		// Run query
		final String[] PHONE_PROJECTION = new String[] {
				ContactsContract.Data.CONTACT_ID // 0
				};
	
		// Querying the raw contact URI for contact_id returns the aggregate contact the provider
		// joined it to. The last row read wins, no row means IllegalStateException, and the
		// returned string is that aggregate id.
		cursor = context.getContentResolver().query(
				uri,
				PHONE_PROJECTION, 
				null, 
				null,
				null
			);
		
		final int idColumnNum = cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID);

		while (cursor.moveToNext()) {
			try {
				contactId = cursor.getLong(idColumnNum);
			} catch (Exception e) {
				System.out.println(e.getStackTrace());
			}
		}
		cursor.close();

		if(contactId == null) {
			throw new IllegalStateException();
		}
		return String.valueOf(contactId);
	}
	
	/**
	 * Same walk as loadContactPhotos, restricted to the contacts under the given URI. The returned
	 * bitmap is whatever the last row produced, so it can be null even when an earlier row had a
	 * photo. Exceptions are printed, and the photo loaded so far is returned.
	 */
	public static synchronized Bitmap loadPhotosForUri(Uri uri) {
		final String SELECTION = ContactsContract.Contacts.HAS_PHONE_NUMBER + "='1'";
		
		String[] PHOTO_PROJECTION = new String[] {
				ContactsContract.Contacts.DISPLAY_NAME,
				ContactsContract.Contacts._ID,
				ContactsContract.Contacts.PHOTO_ID,
		};
		
		Bitmap photo = null;
		Cursor cursor= null;
		try {
			cursor = AppConfig.context.getContentResolver().query(
					uri , 
					PHOTO_PROJECTION, 
					SELECTION,
					null, 
					"_id"
			);
			
			final int displayNameColIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
			final int photoIdColIndex = cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_ID);
			
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					String photoId = cursor.getString(photoIdColIndex);
					photo = loadContactPhoto(photoId);

					String rawName = cursor.getString(displayNameColIndex);
					if (photo != null && !TextUtils.isEmpty(rawName)) {
						
						Contact contact = findContactByDisplayName(rawName);
						if(contact != null) {
							contact.setLabel(photoId);
							contact.setAvatar(photo);
							
							// Save changes to cache
							contactsById.put(contact.getId(), contact);
						}
					}
					
					cursor.moveToNext();
				}
			}
			cursor.close();
			photosLoaded = true;
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		return photo;
	}	
	
	/**
	 * method to add new name to contact
	 * 
	 * @param context where should we get ContentResolver
	 * @param contactId 
	 * @param name 
	 */
	static public void addContactName(Context context, String contactId, String name) {
		
		// The name goes onto the first id from getRawContactIds, whose order comes from a HashSet,
		// so with several raw contacts the target is arbitrary. A contact with no raw contacts
		// throws IndexOutOfBoundsException here, before any batch; batch failures are only
		// printed.
		final List ids = getRawContactIds(context, contactId);
		final String rawId = (String)ids.get(0);

		ArrayList<ContentProviderOperation > ops = new ArrayList<ContentProviderOperation >();
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValue(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawId)
				.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
				.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name)
				.build());
		
		try{
			// Insert into the contacts app.
			ContentProviderResult[] res = context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		} catch (Exception e){
			e.printStackTrace();
		}
		
	}

	/**
	 * Method to add number to contact
	 * 
	 * @param context where should we get ContentProvider
	 * @param contactId contact in which number should be added
	 * @param detail All detail for contact 
	 */
	public static void addContactNumber(Context context, String contactId, ContactDetail detail) {
		
		final List ids = getRawContactIds(context, contactId);
		// Same raw contact choice as addContactName. The label is kept only for TYPE_CUSTOM.
		final String rawId = (String)ids.get(0);

		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawId)
						.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
						.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, detail.getNumber())
						.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, detail.getNumberTypeId())
						.withValue(ContactsContract.CommonDataKinds.Phone.LABEL, 
								(detail.getNumberTypeId() == ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM) ? detail.getNumberTypeLabel() : null)
						.build()
		);
		
		try {
			ContentProviderResult [] result = context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A convenience method to obtain the contact's Photo
	 * @param contactId
	 * @return the photo, or null if the contact has none
	 */
	public static Bitmap getContactPhoto(Context context, String contactId) {
	    // Long.parseLong requires a numeric id. openContactPhotoInputStream gives the contact's
	    // thumbnail stream, or null when it has no photo, and BitmapFactory returns null for data
	    // it cannot decode.
	    Uri contactPhotoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId));
	    InputStream photoDataStream = 
	    		ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),contactPhotoUri);
	    return photoDataStream != null ? BitmapFactory.decodeStream(photoDataStream) : null;
	}
	
	/**
	 * Reads the phone numbers of a contact from the ContactsContract.Data table
	 * @param contactId
	 * @return list of phone numbers
	 */
	public static List getPhoneNumbersFromProvider(Context context, String contactId) {
	    // Reads straight from the provider rather than contactsById, returning raw number strings
	    // in provider order, duplicates included.
	    Cursor cursor = context.getContentResolver().query(
	    		ContactsContract.Data.CONTENT_URI,
	    		new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
	    		ContactsContract.Data.CONTACT_ID + " = ? AND " + 
	    		ContactsContract.Data.MIMETYPE + " = ?",
	    		new String[]{contactId, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE}, 
	    		null
	    );
	    
		final int phoneNumberColIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
		List phoneNumbers = new ArrayList();
		
		while(cursor.moveToNext()) {
			String number = "";
			try {
				number = cursor.getString(phoneNumberColIndex);
				phoneNumbers.add(number);
			} catch (Exception e) {
				System.out.println(e.getStackTrace());
			}
	    }

		cursor.close();
	    return phoneNumbers;
	}
	
	/**
	 * Method to update number for specified Contact
	 * 
	 * @param context where should we get ContentResolver
	 * 
	 * @param contactId 
	 * 
	 * @param oldNumberDetail Number to be replaced
	 * 
	 * @param newNumberDetail Number replacement
	 */
	public static ContactUpdateResult updateContactNumber(Context context, String contactId, ContactDetail oldNumberDetail, ContactDetail newNumberDetail) {
	   
		// The lookup URI is captured before the edit because changing data can re-aggregate the
		// contact and give it a new _ID, while the lookup key still finds it. The update targets
		// Phone rows of this contact's raw contacts whose number text and type equal the old
		// detail exactly. It writes DATA1, DATA2 and DATA3, which are Phone's NUMBER, TYPE and
		// LABEL columns; the label is kept only for TYPE_CUSTOM.
		ArrayList operationList = new ArrayList();
		
		Uri prevLookupUri = getLookupUri(context, contactId);
		
		/////////////////////////
		// Prepare the update. //
		/////////////////////////
		StringBuilder query = new StringBuilder();
		List args = new ArrayList();

		query.append(buildRawContactSelection(getRawContactIds(context, contactId))).append(" AND ");
		query.append(ContactsContract.Data.MIMETYPE).append(" = ? AND ");
		args.add(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
		
		query.append(ContactsContract.CommonDataKinds.Phone.NUMBER).append(" = ? AND ");
		args.add(oldNumberDetail.getNumber());
		
		query.append(ContactsContract.CommonDataKinds.Phone.TYPE).append(" = ?");
		args.add(String.valueOf(oldNumberDetail.getNumberTypeId()));
     
		operationList.add(
                ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                        .withSelection(query.toString(), (String[]) args.toArray(new String[args.size()]))
                        .withValue(ContactsContract.Data.DATA1, newNumberDetail.getNumber())
                        .withValue(ContactsContract.Data.DATA2, newNumberDetail.getNumberTypeId())
                        .withValue(ContactsContract.Data.DATA3, 
                        		(newNumberDetail.getNumberTypeId() == 
                        			ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM) ? newNumberDetail.getNumberTypeLabel() : null)
                        .build());
		
		try  {
			// A selection that matches no row is not an error: the batch succeeds and the result
			// still reports success.
			ContentProviderResult[] res = context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operationList);
			LogFactory.log("Result: " + res.length);
		}
		catch(RemoteException e) {
			// Batch failures are printed and reported through a result whose first flag is false.
			e.printStackTrace();
			return new ContactUpdateResult(false, false, null);
		}
		catch(OperationApplicationException e) {
			e.printStackTrace();
			return new ContactUpdateResult(false, false, null);
		}
		
        // Check the contact id; if it has changed, migrate the contact
		String currLookupKey = getContactIdForUri(context, prevLookupUri);
		// Example: if contact "12" is re-aggregated as "15", this broadcasts a MigrationEvent from
		// "12" to "15", moves the in-memory contact with replaceContact and returns success,
		// migrated and "15". An unchanged id returns success, not migrated and null.
		if (currLookupKey == null || !currLookupKey.equals(contactId)) {
			Intent intent = new Intent("com.argela.contacts.CONTACT_MIGRATED");
			MigrationEvent event = new MigrationEvent(contactId, currLookupKey);
			intent.putExtra("com.argela.contacts.MIGRATION_EVENT", event);
			
			Utils.sendBroadcastIntent(intent);
			
			// Correct data
			replaceContact(contactId, currLookupKey);
			return new ContactUpdateResult(true, true, currLookupKey);
		}
		
		return new ContactUpdateResult(true, false, null);
	}
	
	/**
	 * Method to remove existed name for Contact
	 * 
	 * @param context where should we get ContentResolver
	 * @param contactId 
	 */
	public static void deleteContactName(Context context, String contactId) {
			
		// Deletes every StructuredName row across all raw contacts of the contact in one batch;
		// failures are only printed.
		final ArrayList opList = new ArrayList();
		
		StringBuilder query = new StringBuilder();
		List args = new ArrayList();
		
		query.append(buildRawContactSelection(getRawContactIds(context, contactId))).append(" AND ");
		query.append(ContactsContract.Data.MIMETYPE).append(" = ?");
		args.add(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
		
	    opList.add(ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)
	    		      .withSelection(
	    		    		  query.toString(),
	    		    		  (String[])args.toArray(new String[args.size()])
	    		          )
	    		      .build()
	    );
	    
	    try {
	    	ContentProviderResult[] result = context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, opList);
	    	
	    	LogFactory.log("Result: " + result.length);
		}
		catch(RemoteException e) {
			e.printStackTrace();
		}
		catch(OperationApplicationException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Method to remove number from existed Contact
	 * 
	 * @param context where should we get ContentResolver
	 * @param contactId 
	 * @param numberDetail number to remove 
	 */
	public static void deleteContactNumber(Context context, String contactId, ContactDetail numberDetail) {
	    
		// Removes Phone rows on any of the contact's raw contacts whose number text and type match
		// the detail exactly. With no raw contacts it returns before building a selection.
		final ArrayList opList = new ArrayList();
			
		StringBuilder query = new StringBuilder();
		List args = new ArrayList();
		
		final List rauwIds = getRawContactIds(context, contactId);
		if (rauwIds == null || rauwIds.isEmpty()) {
			return;
		}
	
		query.append(buildRawContactSelection(rauwIds)).append(" AND ");
		query.append(ContactsContract.Data.MIMETYPE).append(" = ? AND ");
		args.add(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
		
		query.append(ContactsContract.CommonDataKinds.Phone.NUMBER).append(" = ? AND ");
		args.add(numberDetail.getNumber());
		
		query.append(ContactsContract.CommonDataKinds.Phone.TYPE).append(" = ?");
		args.add(String.valueOf(numberDetail.getNumberTypeId()));

        opList.add(ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)
                        .withSelection(
                        		query.toString(),
                        		(String[])args.toArray(new String[args.size()])
                        )
                        .build()
        );
        
        try {
            ContentProviderResult[] result = context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, opList);
            
            LogFactory.log("Result: " + result.length);
        }
        catch(RemoteException e) {
            e.printStackTrace();
        }
        catch(OperationApplicationException e) {
            e.printStackTrace();
        }		
	}
	
	/**
	 * Reads one row per data item of the contact and keeps each RAW_CONTACT_ID once. Example: raw
	 * contact 7 with a name and two phones, plus raw contact 9 with one phone, yields four rows
	 * and the ids "7" and "9". The list order is the HashSet's, not the provider's, and an unknown
	 * id gives an empty list.
	 */
	public static List getRawContactIds(Context context, String contactId) {
		
		LogFactory.log("==== Contact id: " + contactId);
		
		Set rawIds = new HashSet();
		
		Cursor cursor = context.getContentResolver().query(
				ContactsContract.Data.CONTENT_URI,
				new String[]{ContactsContract.Data.RAW_CONTACT_ID},
	    		ContactsContract.Data.CONTACT_ID + " = ?",
	    		new String[]{contactId}, 
	    		null
		);
		
		final int rawContactIndex = cursor.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID);

		while (cursor.moveToNext()) {
			try {
				String id = cursor.getString(rawContactIndex);
				rawIds.add(id);
			} catch (Exception e) {
				System.out.println(e.getStackTrace());
			}
		}

		cursor.close();
		return new ArrayList(rawIds);
	}

	/**
	 * Method to remove existed photo for Contact
	 * 
	 * @param context where should we get ContentResolver
	 * @param contactId
	 */	
	public static void deleteContactPhoto(Context context, String contactId) {

		// Deletes the Photo rows of all the contact's raw contacts; failures are only printed.
		final List rawIds = getRawContactIds(context, contactId);

		ArrayList opList = new ArrayList();
		
		StringBuilder query = new StringBuilder();
		List args = new ArrayList();
		
		query.append(buildRawContactSelection(rawIds)).append(" AND ");
		query.append(ContactsContract.Data.MIMETYPE).append(" = ? ");
		args.add(ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
		
	    opList.add(ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)
	                  .withSelection(
	                		  query.toString(),
	                		  (String[])args.toArray(new String[args.size()])
	                  )
	                  .build()
	    );
	    		
		try {
			ContentProviderResult[] result = context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, opList);
			LogFactory.log("Result: " + result.length);
		}
		catch(RemoteException e) {
			e.printStackTrace();
		}
		catch(OperationApplicationException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Method to replace the existing Photo of a Contact
	 * 
	 * @param context where should we get ContentResolver
	 * @param contactId 
	 * @param photo
	 */
	public static void updateContactPhoto(Context context, String contactId, Bitmap photo) {
		// Overwrites the PHOTO bytes of every existing Photo row of the raw contacts with the PNG
		// encoding. When none exist nothing is updated, which is why saveContactPhoto checks
		// first. photo must be non-null.
		List ids = getRawContactIds(context, contactId);
		
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, stream);

		ArrayList opList = new ArrayList();
		
		StringBuilder query = new StringBuilder();
		List args = new ArrayList();
		
		query.append(buildRawContactSelection(ids)).append(" AND ");
		query.append(ContactsContract.Data.MIMETYPE).append(" = ? ");
		args.add(ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
		
	    opList.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
	                  .withSelection(
	                  		query.toString(),
	  		    		    (String[])args.toArray(new String[args.size()])
	                  )
                      .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO_FILE_ID, 0)
                      .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, stream.toByteArray())
	                  .build()
	    );		
	    
		try {
			ContentProviderResult[] result = context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, opList);
			LogFactory.log("Result: " + result.length);
		}
		catch(RemoteException e) {
			e.printStackTrace();
		}
		catch(OperationApplicationException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Inserts a Photo row on the first raw contact only. No raw contacts means
	 * IndexOutOfBoundsException; batch failures are printed.
	 */
	public static void insertContactPhoto(Context context, String contactId, Bitmap photo) {

		LogFactory.log("INSERT PHOTO!!!");
		
		List ids = getRawContactIds(context, contactId);
		final String rawId = (String)ids.get(0);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, stream);
          
        ArrayList operations = new ArrayList();
        operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawId)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO_FILE_ID, 0)
                .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, stream.toByteArray())
                .build());
  
        try {
            ContentProviderResult[] res = context.getContentResolver().applyBatch(ContactsContract.AUTHORITY,
                    operations);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }	
	
	/**
	 * Lists one raw contact id per Photo data row of the contact and logs each row's file id and
	 * blob size. saveContactPhoto only tests whether the list is empty.
	 */
	public static List getPhotoRecords(Context context, String contactId) {
		
		LogFactory.log("==== Contact id: " + contactId);
		
		String[] projection = new String[]{
				ContactsContract.CommonDataKinds.Photo.PHOTO,
				ContactsContract.CommonDataKinds.Photo.PHOTO_FILE_ID,
				ContactsContract.CommonDataKinds.Photo.RAW_CONTACT_ID
        };
		
		List photoIds = new ArrayList();
		
		Cursor cursor = context.getContentResolver().query(
				ContactsContract.Data.CONTENT_URI,
	    		projection, 
	    		ContactsContract.Data.CONTACT_ID + " = ? AND " + 
	    		ContactsContract.Data.MIMETYPE + " = ?",
	    		new String[]{contactId, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE}, 
	    		null
		);
		
		final int photoColIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO);
		final int photoFileIdColIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO_FILE_ID);
		final int rawIdColIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.RAW_CONTACT_ID);

		while (cursor.moveToNext()) {
			try {
				LogFactory.log("\nItem:------------------");
				
				int fileId = cursor.getInt(photoFileIdColIndex);
				byte[] data = cursor.getBlob(photoColIndex);
				Long rawId = cursor.getLong(rawIdColIndex);
				photoIds.add(String.valueOf(rawId));
				
				LogFactory.log("Raw id: " + rawId + " File id: " + fileId + " data: " + ((data != null) ? data.length : "null"));
			} catch (Exception e) {
				System.out.println(e.getStackTrace());
			}
			
	    }
			
		cursor.close();
		return photoIds;
	}
	
	/**
	 * Inlines each id as an equality, joined by OR. Example: ids "7" and "9" give "(
	 * raw_contact_id = 7 OR raw_contact_id = 9 )". Because the ids are not bound as arguments,
	 * callers add selection args only for the clauses appended after it. An empty list yields just
	 * the parentheses.
	 */
	private static String buildRawContactSelection(List rawIds) {
		StringBuilder rawContactSelectionSb = new StringBuilder();
		int size = rawIds.size();

		rawContactSelectionSb.append("( ");

		for (int x=0;x<rawIds.size();x++) {
			String rawContactId = (String)rawIds.get(x);

			rawContactSelectionSb.append(ContactsContract.Data.RAW_CONTACT_ID);
			rawContactSelectionSb.append(" = ").append(rawContactId);
			if (x != size - 1) {
				rawContactSelectionSb.append(" OR ");
			}
		}
		
		rawContactSelectionSb.append(" )");
		
		return rawContactSelectionSb.toString();
	}
	
	/**
	 * Method to update Name of Contact
	 * 
	 * @param context where should we get ContentResolver
	 * @param contactId contact to be updated
	 * @param newName name replacement 
	 */
	public static ContactUpdateResult updateContactName(Context context, String contactId, String newName) {
		
		// The lookup URI is taken before any change, and a contact without raw contacts returns
		// failure with nothing changed. A null or empty name deletes the StructuredName rows.
		// Otherwise DISPLAY_NAME is updated on StructuredName rows selected by CONTACT_ID, and if
		// that batch reports zero rows updated, the name is inserted through addContactName. The
		// migration check afterwards is the same as in updateContactNumber.
		Uri prevLookupUri = getLookupUri(context, contactId);
		
		// There are no raw contacts for this id
		if (getRawContactIds(context, contactId).isEmpty()) {
			return new ContactUpdateResult(false, false, null);
		}		
		
		if (newName == null || newName.length() == 0) {
			// Just delete name
			LogFactory.log("Delete name!!!");
			deleteContactName(context, contactId);
		}
		else {
			StringBuilder query = new StringBuilder();
			List args = new ArrayList();
		
			query.append(ContactsContract.Data.MIMETYPE).append(" = ?");
			query.append(" AND ");
			args.add(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
		
			query.append(ContactsContract.Data.CONTACT_ID).append(" = ?");
			args.add(contactId);
			
			String selection = query.toString();
	        String[] selArgs = (String[])args.toArray(new String[args.size()]);
	        
			ArrayList operations = new ArrayList();
	
			operations.add(ContentProviderOperation.newUpdate(
					ContactsContract.Data.CONTENT_URI)
					.withSelection(
							selection,
							selArgs
					)
					.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, newName)
					.build());
	
			try {
				ContentProviderResult[] res = context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
				LogFactory.log("Results: " + res[0].uri);
				// Nothing updated: insert the name instead
				if(res == null || res.length == 0 || res[0].count.intValue() == 0) {
					addContactName(context, contactId, newName);
				}
			}
			catch(RemoteException e) {
				e.printStackTrace();
			}
			catch(OperationApplicationException e) {
				e.printStackTrace();
			}
		}
		
        // Check the contact id; if it has changed, migrate the contact
		String currLookupKey = getContactIdForUri(context, prevLookupUri);
		if (currLookupKey == null  || !currLookupKey.equals(contactId)) {
			Intent intent = new Intent("com.argela.contacts.CONTACT_MIGRATED");
			MigrationEvent event = new MigrationEvent(contactId, currLookupKey);
			intent.putExtra("com.argela.contacts.MIGRATION_EVENT", event);
			
			Utils.sendBroadcastIntent(intent);
			
			replaceContact(contactId, currLookupKey);
			return new ContactUpdateResult(true, true, currLookupKey);
		}
		
		// contactId is still valid
		return new ContactUpdateResult(true, false, null);
	}
	
	/**
	 * Resolves a lookup URI to the contact's current _ID, taken from the first row. No row gives
	 * null, which the update methods treat as a changed id.
	 */
	private static String getContactIdForUri(Context context, Uri uri) {

		String[] projection = new String[]{
				ContactsContract.Contacts._ID,
        };

		String contactId = null;

		Cursor cursor = context.getContentResolver().query(
				uri,
				projection, 
				null,
				null,
				null
		);
		
		final int contactIdIndex = cursor.getColumnIndex(ContactsContract.Contacts._ID);

		while (cursor.moveToNext()) {
			try {
				String id = cursor.getString(contactIdIndex);
				LogFactory.log("Cont id: " + id + " key: " + uri);
				
				contactId = id;
				break;
			} catch (Exception e) {
				System.out.println(e.getStackTrace());
			}
		}

		cursor.close();
		return contactId;
	}	
	
	/**
	 * Takes LOOKUP_KEY from the first Data row of the contact and combines it with the id into a
	 * lookup URI. A contact without data rows gives null.
	 */
	private static Uri getLookupUri(Context context, String contactId) {

		String[] projection = new String[]{
				ContactsContract.Contacts.LOOKUP_KEY
        };

		Uri uri = null;

		Cursor cursor = context.getContentResolver().query(
				ContactsContract.Data.CONTENT_URI,
				projection, 
				ContactsContract.Data.CONTACT_ID + " = ?",
				new String[]{contactId},
				null
		);
		
		final int contactIndex = cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY);

		while (cursor.moveToNext()) {
			try {
				String lookupKey = cursor.getString(contactIndex);
				
				LogFactory.log("Cont id: " + contactId + " key: " + lookupKey);
				
				uri = ContactsContract.Contacts.getLookupUri(Long.valueOf(contactId).longValue(), lookupKey);
				break;
			} catch (Exception e) {
				System.out.println(e.getStackTrace());
			}
		}

		cursor.close();
		return uri;
	}	
	
	/**
	 * Reloads the new id from the provider, which also caches it, and does nothing more unless
	 * both the old and the new contact are found. The first IM session whose settings contact has
	 * the old id is removed and stored again under its address with the new contact. The old
	 * Contact object is then rewritten with the new id, name and label. The old id is mapped to
	 * the new contact, so both ids resolve to it, and the old contact's buddies are relinked to
	 * the new contact's numbers.
	 */
	public static void replaceContact(String oldContactId, String newContactId) {
		
		Contact oldContact = (Contact) contactsById.get(oldContactId);
		Contact newContact = fetchContactById(newContactId);
		
		if (oldContact != null && newContact != null) {
			// Contact and its IM sessions are found

			if (ImManager.sessions != null) {
				// Relink the IM session of the old contact to the new contact
				Iterator<Map.Entry<String, Conversation>> it = ImManager.sessions.entrySet().iterator();
				String address = null;
				Conversation session = null;
				while (it.hasNext()) {
					Map.Entry<String, Conversation> pairs = (Map.Entry<String, Conversation>)it.next();
					Conversation candidate = (Conversation) pairs.getValue();
					Contact currSontact = candidate.getSettings();
					if (currSontact != null && currSontact.getId() != null) {
						if (currSontact.getId().equals(oldContactId)) {
							address = pairs.getKey();
							session = candidate;
							it.remove();
							break;
						}
					}
				}
				
				if (session != null) {
					session.setSettings(newContact);
					ImManager.sessions.put(address, session);
				}
			}
			
			// Flags the sessions screen to rebuild after the session settings change.
			IMSessionsActivity.needsRefresh  = true;
			
			oldContact.setId(newContactId);
			oldContact.setDisplayName(newContact.getDisplayName());
			oldContact.setLabel(newContact.getLabel());
			
			contactsById.put(oldContactId, newContact);
			
			ArrayList buddyEntries = oldContact.getAllEntries();
			ConcurrentHashMap currentBoddies = BuddyManager.buddies;
			if (buddyEntries != null) {
				for (Buddy buddy : (ArrayList<Buddy>)buddyEntries) {
					ContactManager2.linkNumbersToBuddy(buddy, newContact);
				}
			}
		}
	}
	
	/**
	 * Links only when the buddy already belongs to a contact with the same id, so it refreshes the
	 * number links of existing pairs rather than creating new ones. Otherwise it returns false.
	 */
	private static boolean linkBuddyToContact(Buddy buddy, Contact contact) {
		boolean result = false;
		
		Contact existingGroup = buddy.getContact();
		if (existingGroup != null && existingGroup.getId() != null) {
			if (existingGroup.getId().equals(contact.getId())) {
				result  = linkNumbersToBuddy(buddy, contact);
			}
		}

		return result;
		
	}

	/**
	 * Every number of the contact is stripped and compared first with the buddy's stripped contact
	 * key and, if that fails, with its stripped profile info. Each matching detail gets the buddy
	 * as its entry, so one buddy can be linked from several numbers. true means at least one link
	 * was made.
	 */
	private static boolean linkNumbersToBuddy(Buddy buddy, Contact contact) {
		boolean linked = false; 
		for (ContactDetail detail : (List<ContactDetail>)contact.getPhoneNumbers()) {
			String detailNumber = Utils.stripPhoneFormatting(detail.getNumber());
			String buddyContactKwey = Utils.stripPhoneFormatting(buddy.getContactKey());
			if (Utils.isSameNumber(detailNumber, buddyContactKwey)) {
				detail.setEntry(buddy);
				buddy.setContact(contact);
				linked = true;
				continue;
			}
			
			String buddyProfileInfo = Utils.stripPhoneFormatting(buddy.getProfileInfo());
			if (Utils.isSameNumber(detailNumber, buddyProfileInfo)) {
				detail.setEntry(buddy);
				buddy.setContact(contact);
				linked = true;
			}
		}
		
		return linked;
	}

	/**
	 * Offers the contact to every buddy in BuddyManager.buddies; a null contact returns null at
	 * once.
	 */
	public static Contact linkContactToBuddies(Contact contact) {
		
		if (contact == null) {
			return null;
		}
		
		Map currentBoddies = BuddyManager.buddies;
		for (String buddyUri : (Set<String>)currentBoddies.keySet()) {
			Buddy buddy = (Buddy)currentBoddies.get(buddyUri);
			ContactManager2.linkBuddyToContact(buddy, contact);
		}
		
		return contact;
	}
	
	/**
	 * Chooses between update and insert. A contact with at least one Photo row has all of them
	 * overwritten; one without gets a new row on its first raw contact.
	 */
	public static void saveContactPhoto(Context context, String contactId, Bitmap avatar) {
		List photoRecords = getPhotoRecords(context, contactId);
		if (photoRecords != null && !photoRecords.isEmpty()) {
			updateContactPhoto(context,  contactId, avatar);
		}
		else {
			insertContactPhoto(context, contactId, avatar);
		}
	}

	private static void logMessage(String operation, String message) {
	}

	private static void logError(String operation, String message, Throwable thr) {
	}
}
