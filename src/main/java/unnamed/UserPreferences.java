package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The stored preferences of the user who was signed in on this device.
 */
public class UserPreferences {

	private UserPreferences() {
	}

	/**
	 * Drops every stored preference before a newly activated account is signed in, so nothing of
	 * the earlier user is carried over. The chosen language stays.
	 */
	public static void clearUserPreferences(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		String language = preferences.getString("Language", null);
		SharedPreferences.Editor editor = preferences.edit().clear();
		if (language != null) {
			editor.putString("Language", language);
		}
		editor.commit();
	}
}
