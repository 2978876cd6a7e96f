/*
 * Builds a CallerInfo from the first row of a contacts cursor. It reads name, number, label and
 * person id wherever those columns exist, and closes any cursor it is given.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Contacts;

public class CallerInfo {
	private static final String TAG = AppConfig.appName;

	public String name;
	public String number;
	public String label;
	public int labelType;
	public String labelRaw;
	public int contactType;
	/**
	 * id read from the "person" column, or from "_id" when that is missing
	 */
	public long personId;

	public boolean isCached;

	public Uri contactUri;

	/** The drawable representing this caller. */
	public Drawable photo;
	public boolean photoLoaded;

	public static CallerInfo getCallerInfo(Context context, Uri contactRef, Cursor currentCursor) {
		// contactRef must not be null, because its toString runs before anything else.
		log("getCallerInfo", "entered. uri: " + contactRef.toString());
		CallerInfo info = new CallerInfo();
		info.contactType = 0;
		info.label = null;
		info.labelType = 0;
		info.labelRaw = null;
		info.photo = null;
		info.photoLoaded = false;
		// A null or empty cursor gives an info with only the uri set; name, number and labels stay
		// null.
		if (currentCursor != null) {
			if (currentCursor.moveToFirst()) {
				//populate info
				int index = -1;

				//get name
				index = currentCursor.getColumnIndex("name");
				if (index != -1) {
					info.name = currentCursor.getString(index);
				}

				//get number
				index = currentCursor.getColumnIndex("number");
				if (index != -1) {
					info.number = currentCursor.getString(index);
				}

				//get label
				index = currentCursor.getColumnIndex("label");
				// A label is set only when both the label and type columns exist. Its display text
				// is derived from the type and the raw label.
				if (index != -1) {
					int typeIndex = currentCursor.getColumnIndex("type");
					if (typeIndex != -1) {
						info.labelType = currentCursor.getInt(typeIndex);
						info.labelRaw = currentCursor.getString(index);
						info.label = Contacts.Phones.getDisplayLabel(context, info.labelType, info.labelRaw).toString();
					}
				}
				//get personId
				index = currentCursor.getColumnIndex("person");
				if (index != -1) {
					info.personId = currentCursor.getLong(index);
				} else {
					index = currentCursor.getColumnIndex("_id");
					if (index != -1) {
						info.personId = currentCursor.getLong(index);
					}
				}
			}
			// The cursor is closed here, so the caller must not use it afterwards.
			currentCursor.close();
		}
		info.isCached = false;

		info.name = nullIfEmpty(info.name);
		info.contactUri = contactRef;

		return info;
	}

	/**
	 * Maps "" to null and keeps any non-empty string; for example, "Ann" stays "Ann".
	 */
	private static String nullIfEmpty(String str) {
		return str == null ? null : str.length() > 0 ? str : null;
	}

	private static void log(String method, String msg) {
	}
}
