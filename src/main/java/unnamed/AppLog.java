/*
 * Sends app log calls to Crashlytics when logging is enabled and Fabric is initialized. Otherwise
 * it writes them to logcat if console logging is on, and drops them if it is not. init reads both
 * flags from string resources, and until it runs the field defaults apply. Every level method goes
 * through logLine or logThrowable. These also attach the current account's name and key to
 * Crashlytics once, retrying on each call until an account is found. logScreen keeps an in-memory
 * list of screen classes and publishes it as Crashlytics keys.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

// Application logger that writes to Crashlytics when it is active, else optionally to logcat.
public final class AppLog {

	public static boolean enabled = true;
	public static boolean logToConsole = false;
	private static List screenHistory = new ArrayList();

	public static void init(final Context context) {
		final Resources resources = context.getResources();
		if (null != resources) {
			// Boolean.valueOf gives true only for the text "true", ignoring case, so any other
			// resource value switches the flag off.
			enabled = Boolean.valueOf(resources.getString(StringIds.loggingEnabled));
			logToConsole = Boolean.valueOf(resources.getString(StringIds.consoleLoggingEnabled));
		}
	}

	public static void logScreen(final Object screenInstance) {
		final String screenClassName = screenInstance.getClass().getName();
		// screenHistory is only ever added to, so the string rebuilt below grows with every screen
		// logged in the process.
		screenHistory.add(screenClassName);
		String historyString = "";
		for (int i = 0; i < screenHistory.size(); i++) {
			// Each entry becomes a numbered line, e.g. screens A then B give "\r\n1.\t A\r\n2.\t
			// B".
			historyString += String.format("\r\n%d.\t %s", (i + 1),
					screenHistory.get(i));
		}
		AppLog.setCrashlyticsString("LAST SCREEN CLASS :", screenClassName);
		AppLog.setCrashlyticsString("SCREEN HISTORY :", historyString);
	}

	private static String nullToText(final String text) {
		return null == text ? "{null}" : text;
	}

	private static void logLine(final int level, final String tag,
			final String log) {
		if (enabled && Fabric.isInitialized()) {
			// With console logging on, the level-and-tag overload is used; otherwise only the
			// message text is passed.
			if (logToConsole)
				Crashlytics.log(level, tag, nullToText(log));
			else
				Crashlytics.log(nullToText(log));
			// The user is attached lazily because no account may exist yet; once setup succeeds
			// the flag stops further lookups.
			if (!crashlyticsUserSet) {
				crashlyticsUserSet = setupCrashlyticsUser();
			}
		} else if (logToConsole) {
			android.util.Log.println(level, tag, nullToText(log));
		}
	}

	private static void logThrowable(final int level, final String tag,
			final String log, final Throwable tr) {
		if (enabled && Fabric.isInitialized()) {
			if (logToConsole)
				Crashlytics.log(level, tag, nullToText(log));
			else
				Crashlytics.log(nullToText(log));
			// The throwable is recorded as a non-fatal exception after its message line.
			Crashlytics.logException(tr);
			if (!crashlyticsUserSet) {
				crashlyticsUserSet = setupCrashlyticsUser();
			}
		} else if (logToConsole) {
			android.util.Log.e(tag, nullToText(log), tr);
		}
	}

	public static int v(final String tag, final String log) {
		logLine(android.util.Log.VERBOSE, tag, nullToText(log));
		// Always returns 0, whatever was logged.
		return 0;
	}

	public static int d(final String tag, final String log) {
		logLine(android.util.Log.DEBUG, tag, log);
		return 0;
	}

	public static int i(final String tag, final String log) {
		logLine(android.util.Log.INFO, tag, log);
		return 0;
	}

	public static int w(final String tag, final String log) {
		logLine(android.util.Log.WARN, tag, log);
		return 0;
	}

	public static int w(final String tag, final String log, final Throwable tr) {
		logThrowable(android.util.Log.WARN, tag, log, tr);
		return 0;
	}

	public static int e(final String tag, final String log) {
		logLine(android.util.Log.ERROR, tag, log);
		return 0;
	}

	public static int e(final String tag, final String log, final Throwable tr) {
		logThrowable(android.util.Log.ERROR, tag, log, tr);
		return 0;
	}

	private static boolean crashlyticsUserSet = false;

	/**
	 * Returns true only when an account was found and its name and key were set, so a null account
	 * leaves crashlyticsUserSet false and the lookup repeats on the next log.
	 */
	private static boolean setupCrashlyticsUser() {
		if (enabled && Fabric.isInitialized()) {
			final Account account = AccountManager.getCurrentAccount();
			if (null != account) {
				Crashlytics.setUserName(account.getUsername());
				Crashlytics.setUserIdentifier(account.getAccountKey());
				return true;
			}
		}
		return false;
	}

	/**
	 * Does nothing when logging is disabled or Fabric is not initialized.
	 */
	public static void setCrashlyticsString(String keyName, String value) {
		if (enabled && Fabric.isInitialized()) {
			Crashlytics.setString(keyName, value);
		}
	}
}
