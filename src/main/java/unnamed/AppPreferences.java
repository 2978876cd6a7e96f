package unnamed;

/**
 * The profile screen's own choices, kept per account in the default preferences through
 * {@link SettingsManager}: message notifications (on until turned off) and the stored language;
 * and the vibrate choice, which the profile screen keeps in the own profile.
 */
public class AppPreferences {

	private static final String NOTIFICATION_KEY = "notificationEnabled";

	/** A stored setting as SettingsManager reads the shared ones (upper case, "" when absent). */
	public static String getString(String key) {
		return SettingsManager.getStringUpper(key);
	}

	public static boolean isNotificationEnabled() {
		return isEnabled(NOTIFICATION_KEY);
	}

	public static void setNotificationEnabled(boolean enabled) {
		SettingsManager.putPrefixedBoolean(NOTIFICATION_KEY, enabled);
	}

	/** Vibrate, as the profile screen stores it: in the own profile (ProfileSettings.setVibrate). */
	public static boolean isVibrateEnabled() {
		ProfileSettings profile = BuddyManager.myProfile == null ? null : BuddyManager.myProfile.getProfile();
		return profile == null || !"false".equals(profile.getEnabledFlag());
	}

	/** An account that never chose has the setting on. */
	private static boolean isEnabled(String key) {
		String prefixed = AccountManager.getActiveAccountId() + "_" + key;
		android.content.SharedPreferences prefs =
				android.preference.PreferenceManager.getDefaultSharedPreferences(AppConfig.context);
		return prefs.getBoolean(prefixed, true);
	}
}
