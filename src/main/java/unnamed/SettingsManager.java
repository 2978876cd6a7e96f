/*
 * Reads and writes the default SharedPreferences, with every write committed synchronously through
 * commit(). Keys are either plain or account-prefixed. The prefix comes from
 * AccountManager.getActiveAccountId() in putPrefixedBoolean and in the three getters that seed a
 * true default, and from AccountManager.registeredAccount elsewhere. The two schemes name the same
 * key only while those values agree. A Properties blob is also kept as text under "saved_config"
 * by saveConfig and loadConfig.
 */
package unnamed;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Properties;

import tj.tcell.client.android.phone.common.ui.call.Client;

/**
 * Static access to the app's default SharedPreferences. The prefixed helpers store keys as
 * "<account>_<key>", so each account keeps its own copy. Most methods need AppConfig.context to
 * be set.
 */
public class SettingsManager {

    /**
     * Returns false both when the key is absent and when AppConfig.context is null, so callers
     * cannot tell those cases apart.
     */
    public static boolean getBoolean2(String key) {
        boolean value = false;
        if (AppConfig.context != null) {
            value = PreferenceManager.getDefaultSharedPreferences(AppConfig.context).getBoolean(key, false);
        }

        return value;
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AppConfig.context).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    // Account-specific settings are stored under "<account>_<key>"
    public static void putPrefixedBoolean(String key, boolean value) {
        // For example, account id 1001 and key "SaveToGallery" give "1001_SaveToGallery".
        String prefixedKey = AccountManager.getActiveAccountId() + "_" + key;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AppConfig.context).edit();
        editor.putBoolean(prefixedKey, value);
        editor.commit();
    }

    public static void putPrefixedString(String key, String value) {
        // The prefix here is registeredAccount, not getActiveAccountId() as in putPrefixedBoolean.
        String prefixedKey = AccountManager.registeredAccount + "_" + key;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AppConfig.context).edit();
        editor.putString(prefixedKey, value);
        editor.commit();
    }

    public static String getPrefixedString(String key) {
        String prefixedKey = AccountManager.registeredAccount + "_" + key;
        return PreferenceManager.getDefaultSharedPreferences(AppConfig.context).getString(prefixedKey, null);
    }

    public static void putString(String key, String value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AppConfig.context).edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Unlike getBoolean2, this separates a missing key, which gives "", from a missing context,
     * which gives null.
     */
    public static String getString2(String key) {
        String value;
        if (AppConfig.context != null) {
            value = PreferenceManager.getDefaultSharedPreferences(AppConfig.context).getString(key, "");
        } else {
            value = null;
        }

        return value;
    }

    public static String getStringUpper(String key) {
        // A missing key yields "", and that still upper-cases to "". The no-argument toUpperCase()
        // uses the default locale.
        return PreferenceManager.getDefaultSharedPreferences(AppConfig.context).getString(key, "").toUpperCase();
    }

    public static boolean getPrefixedBoolean(String key) {
        String prefixedKey = AccountManager.registeredAccount + "_" + key;
        return PreferenceManager.getDefaultSharedPreferences(AppConfig.context).getBoolean(prefixedKey, false);
    }

    public static boolean getAllowCallsOverThreeG() {
        String key = AccountManager.getActiveAccountId() + "_" + "allowCallsOverThreeG";
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppConfig.context);
        // The first read stores true, so a fresh account starts with calls over 3G allowed. Both
        // the seed and the read use the getActiveAccountId() key, so this returns true from then
        // on until it is set otherwise.
        if (!prefs.contains(key)) {
            putPrefixedBoolean("allowCallsOverThreeG", true);
        }

        return prefs.getBoolean(key, false);
    }

    public static void setAllowCallsOverThreeG(boolean enabled) {
        putPrefixedBoolean("allowCallsOverThreeG", enabled);
    }

    public static void setSaveToGallery(boolean enabled) {
        putPrefixedBoolean("SaveToGallery", enabled);
    }

    public static boolean getSaveToGallery() {
        String key = AccountManager.getActiveAccountId() + "_" + "SaveToGallery";
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppConfig.context);
        if (!prefs.contains(key)) {
            putPrefixedBoolean("SaveToGallery", true);
        }

        return prefs.getBoolean(key, false);
    }

    public static boolean getContactsJoined() {
        String key = AccountManager.getActiveAccountId() + "_" + "ContactsJoined";
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppConfig.context);
        if (!prefs.contains(key)) {
            putPrefixedBoolean("ContactsJoined", true);
        }

        return prefs.getBoolean(key, false);
    }

    public static void setContactsJoined(boolean enabled) {
        putPrefixedBoolean("ContactsJoined", enabled);
    }

    public static boolean getLastSeenTimeEnabled() {
        // The read key uses registeredAccount while the seeding call uses getActiveAccountId().
        // The default is false either way, so an absent setting still reads as false.
        String key = AccountManager.registeredAccount + "_" + "lastSeenTimeEnabled";
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppConfig.context);
        if (!prefs.contains(key)) {
            putPrefixedBoolean("lastSeenTimeEnabled", false);
        }

        return prefs.getBoolean(key, false);
    }

    /**
     * Falls back to Client.appContext when AppConfig.context is unset, and throws only when both
     * are null.
     */
    public static boolean getRunInBackgroundEnabled() {
        String key = AccountManager.registeredAccount + "_" + "runInBackgroundEnabled";
        SharedPreferences prefs;
        if (AppConfig.context != null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(AppConfig.context);
        } else {
            if (Client.appContext == null) {
                throw new NullPointerException("APP CONTEXT NULL @SettingsManager::getRunInBackgroundEnabledSavedState()");
            }

            prefs = PreferenceManager.getDefaultSharedPreferences(Client.appContext);
        }

        if (!prefs.contains(key)) {
            // The default is written through the prefs chosen above, not through
            // putPrefixedBoolean. That helper always uses AppConfig.context, which may be null on
            // this path.
            prefs.edit().putBoolean(key, false).commit();
        }

        return prefs.getBoolean(key, false);
    }

    public static void saveConfig(Properties properties) {
        StringWriter writer = new StringWriter();

        try {
            // store() always writes a leading date comment line, so even an empty Properties
            // yields non-empty text and is saved.
            properties.store(writer, null);
        } catch (IOException e) {
            e.printStackTrace();
        }

        String config = writer.toString();
        if (config != null && config.length() > 0) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AppConfig.context).edit();
            editor.putString("saved_config", config);
            editor.commit();
        }

    }

    public static Properties loadConfig() {
        // Returns null when nothing is saved, when the text is empty, or when parsing fails, so
        // callers must handle null.
        String config = PreferenceManager.getDefaultSharedPreferences(AppConfig.context).getString("saved_config", null);
        Properties properties;
        if (config != null && config.length() != 0) {
            try {
                Properties loaded = new Properties();
                loaded.load(new StringReader(config));
                properties = loaded;
            } catch (Exception e) {
                e.printStackTrace();
                properties = null;
            }
        } else {
            properties = null;
        }

        return properties;
    }
}
