package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

/**
 * Stand-in for the Crashlytics kit (crash reporting). The real library is not served by any
 * registry reachable here. This one sends nothing anywhere: it writes each log line, key, user and
 * logged exception to logcat. Only the members the app calls.
 */
public class Crashlytics extends Kit {

	private static final String TAG = "CrashlyticsStandIn";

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
		record(msg);
	}

	/** Like {@link #log(String)}, and also written to logcat at the given priority. */
	public static void log(int priority, String tag, String msg) {
		Log.println(priority, tag == null ? TAG : tag, String.valueOf(msg));
		record(tag + " " + msg);
	}

	public static void logException(Throwable throwable) {
		if (throwable == null) {
			Log.w(TAG, "Crashlytics is ignoring a request to log a null exception.");
			return;
		}
		if (getInstance() != null) {
			Log.w(TAG, "logged non-fatal exception", throwable);
		}
	}

	public static void setUserName(String name) {
		record("user name: " + name);
	}

	public static void setUserIdentifier(String identifier) {
		record("user identifier: " + identifier);
	}

	public static void setString(String key, String value) {
		if (key == null) {
			Log.w(TAG, "Custom attribute key must not be null.");
			return;
		}
		record("key " + key.trim() + " = " + (value == null ? "" : value));
	}

	private static void record(String line) {
		if (getInstance() != null) {
			Log.d(TAG, String.valueOf(line));
		}
	}
}
