package com.crashlytics.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

/**
 * Stand-in for the Crashlytics kit (crash reporting). The real library is not served by any
 * registry reachable here. This one sends nothing anywhere: it keeps the custom log lines, keys,
 * user and logged exceptions of the running process in memory (the last {@value #MAX_LOG_LINES}
 * lines, as the real kit keeps a bounded log) and writes each entry to logcat. Only the members
 * the app calls, plus read-back getters.
 */
public class Crashlytics extends Kit {

	static final int MAX_LOG_LINES = 256;
	private static final String TAG = "CrashlyticsStandIn";

	private final List<String> logLines = new ArrayList<String>();
	private final Map<String, String> keys = new LinkedHashMap<String, String>();
	private final List<Throwable> loggedExceptions = new ArrayList<Throwable>();
	private String userName;
	private String userIdentifier;

	@Override
	public String getIdentifier() {
		return "com.crashlytics.sdk.android:crashlytics";
	}

	/** The started kit, or null (with a warning, as the real kit gives) before Fabric.with ran. */
	public static Crashlytics getInstance() {
		Crashlytics kit = Fabric.getKit(Crashlytics.class);
		if (kit == null) {
			Log.w(TAG, "Crashlytics must be initialized by calling Fabric.with(Context) prior to calling Crashlytics.getInstance()");
		}
		return kit;
	}

	public static void log(String msg) {
		Crashlytics kit = getInstance();
		if (kit != null) {
			kit.addLine(msg);
		}
	}

	/** Like {@link #log(String)}, and also written to logcat at the given priority. */
	public static void log(int priority, String tag, String msg) {
		Log.println(priority, tag == null ? TAG : tag, String.valueOf(msg));
		Crashlytics kit = getInstance();
		if (kit != null) {
			kit.addLine(tag + " " + msg);
		}
	}

	public static void logException(Throwable throwable) {
		if (throwable == null) {
			Log.w(TAG, "Crashlytics is ignoring a request to log a null exception.");
			return;
		}
		Crashlytics kit = getInstance();
		if (kit != null) {
			synchronized (kit) {
				kit.loggedExceptions.add(throwable);
			}
			Log.w(TAG, "logged non-fatal exception", throwable);
		}
	}

	public static void setUserName(String name) {
		Crashlytics kit = getInstance();
		if (kit != null) {
			synchronized (kit) {
				kit.userName = name;
			}
		}
	}

	public static void setUserIdentifier(String identifier) {
		Crashlytics kit = getInstance();
		if (kit != null) {
			synchronized (kit) {
				kit.userIdentifier = identifier;
			}
		}
	}

	public static void setString(String key, String value) {
		if (key == null) {
			Log.w(TAG, "Custom attribute key must not be null.");
			return;
		}
		Crashlytics kit = getInstance();
		if (kit != null) {
			synchronized (kit) {
				kit.keys.put(key.trim(), value == null ? "" : value);
			}
		}
	}

	private synchronized void addLine(String line) {
		logLines.add(line);
		while (logLines.size() > MAX_LOG_LINES) {
			logLines.remove(0);
		}
		Log.d(TAG, String.valueOf(line));
	}

	public synchronized List<String> getLogLines() {
		return Collections.unmodifiableList(new ArrayList<String>(logLines));
	}

	public synchronized Map<String, String> getKeys() {
		return Collections.unmodifiableMap(new LinkedHashMap<String, String>(keys));
	}

	public synchronized List<Throwable> getLoggedExceptions() {
		return Collections.unmodifiableList(new ArrayList<Throwable>(loggedExceptions));
	}

	public synchronized String getUserName() {
		return userName;
	}

	public synchronized String getUserIdentifier() {
		return userIdentifier;
	}
}
