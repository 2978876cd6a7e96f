/*
 * Holds a contact's profile data (two URIs, display name, notes and three boolean flags) and
 * converts it between a ProfileSettings record, a JSON string and plain getters. The constructor
 * is private, so instances come only from fromJson or fromRecord, and there are no setters. toJson
 * writes the same seven key names that fromJson reads.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactInfo {
	private String uri;
	private String telUri;
	private String displayName;
	private String notes;
	private boolean searchAllowed;
	private boolean hiddenMode;
	private boolean lastSeenEnabled;
	
	/**
	 * Every key is required: getString and getBoolean throw JSONException when a key is missing or
	 * can't be converted, so a partial document fails rather than producing a half-filled contact.
	 */
	public static ContactInfo fromJson(String json) throws JSONException {
		JSONObject jso = new JSONObject(json);
		
		ContactInfo c = new ContactInfo();
		
		c.uri = jso.getString("uri");
		c.telUri = jso.getString("telUri");
		c.displayName = jso.getString("displayName");
		c.notes = jso.getString("notes");
		c.searchAllowed = jso.getBoolean("searchAllowed");
		c.hiddenMode = jso.getBoolean("hiddenMode");
		c.lastSeenEnabled = jso.getBoolean("lastSeenEnabled");
		
		return c;
	}

	/**
	 * Copies each value from the record once, at call time; later changes to the record are not
	 * seen by this contact.
	 */
	public static ContactInfo fromRecord(ProfileSettings r) {
		ContactInfo c = new ContactInfo();
		
		c.uri = r.getUri();
		c.telUri = r.getTelUri();
		c.displayName = r.getDisplayName();
		c.notes = r.getNotes();
		c.searchAllowed = r.isSearchAllowed();
		c.hiddenMode = r.isHiddenMode();
		c.lastSeenEnabled = r.isLastSeenEnabled();
		
		return c;
	}
	
	private ContactInfo() {
		
	}
	
	public String getDisplayName() {
		return displayName;
	}

	public String getNotes() {
		return notes;
	}

	public String getTelUri() {
		return telUri;
	}

	public boolean isSearchAllowed() {
		return searchAllowed;
	}

	public boolean isHiddenMode() {
		return hiddenMode;
	}

	public boolean isLastSeenEnabled() {
		return lastSeenEnabled;
	}

	/**
	 * With org.json, putting a null value removes the key, so a null field is left out of the
	 * output and fromJson would then throw on that string.
	 */
	public String toJson() throws JSONException {
		JSONObject jso = new JSONObject();
		
		jso.put("uri", uri);
		jso.put("telUri", telUri);
		jso.put("displayName", displayName);
		jso.put("notes", notes);
		jso.put("searchAllowed", searchAllowed);
		jso.put("hiddenMode", hiddenMode);
		jso.put("lastSeenEnabled", lastSeenEnabled);
		
		return jso.toString();
	}
}
