package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

/**
 * Each contact's ringtone choice: "RINGTONE_TYPE_APPL" (the app's ringtone, the default) or
 * "RINGTONE_TYPE_PHONE" with a ringtone URI picked from the phone's ringtones.
 */
public class RingtoneStore {

	public static final String TYPE_APPLICATION = "RINGTONE_TYPE_APPL";
	public static final String TYPE_PHONE = "RINGTONE_TYPE_PHONE";

	private static final String PREFS_NAME = "contact_ringtones";
	private static final String TYPE_SUFFIX = "_type";
	private static final String URI_SUFFIX = "_uri";

	private static SharedPreferences prefs() {
		return AppConfig.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** The stored type, or the application ringtone when nothing was chosen. */
	public static String getRingtoneType(String contactId) {
		return prefs().getString(contactId + TYPE_SUFFIX, TYPE_APPLICATION);
	}

	public static void setRingtoneType(String contactId, String type) {
		prefs().edit().putString(contactId + TYPE_SUFFIX, type).commit();
	}

	/** The picked phone ringtone, or null. */
	public static Uri getRingtoneUri(String contactId) {
		String uri = prefs().getString(contactId + URI_SUFFIX, null);
		return uri == null ? null : Uri.parse(uri);
	}

	public static void setRingtoneUri(String contactId, Uri uri) {
		prefs().edit().putString(contactId + URI_SUFFIX, uri == null ? null : uri.toString()).commit();
	}

	/** The URIs of the phone's ringtones, in the order the ringtone manager lists them. */
	public static java.util.ArrayList<String> getRingtonePaths(Context context) {
		java.util.ArrayList<String> paths = new java.util.ArrayList<String>();
		android.media.RingtoneManager manager = new android.media.RingtoneManager(context);
		manager.setType(android.media.RingtoneManager.TYPE_RINGTONE);
		android.database.Cursor cursor = manager.getCursor();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Uri uri = manager.getRingtoneUri(cursor.getPosition());
				if (uri != null) {
					paths.add(uri.toString());
				}
			}
		}
		return paths;
	}

	/**
	 * Puts the stored choice into effect for a phone-book contact (a numeric contact id): its
	 * custom ringtone becomes the picked URI, or none for the application ringtone. Other ids keep
	 * only the stored choice.
	 */
	public static void applyRingtone(String contactId) {
		if (TextUtils.isEmpty(contactId) || !TextUtils.isDigitsOnly(contactId)) {
			return;
		}
		Uri ringtone = getRingtoneUri(contactId);
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Contacts.CUSTOM_RINGTONE,
				TYPE_PHONE.equals(getRingtoneType(contactId)) && ringtone != null ? ringtone.toString() : null);
		try {
			AppConfig.context.getContentResolver().update(
					Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId), values, null, null);
		} catch (RuntimeException e) {
			// No contacts permission or no such contact: the stored choice stays.
			e.printStackTrace();
		}
	}
}
