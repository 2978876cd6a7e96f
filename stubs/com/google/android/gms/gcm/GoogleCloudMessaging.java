package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Google Cloud Messaging's client ({@code play-services-gcm}, not served by any
 * registry reachable here) and for the push service behind it. {@link #register} hands out a
 * registration token that is made on this device and kept in the app's preferences, so the same
 * sender gets the same token until the app's data is cleared; no server is contacted. Pushes reach
 * the app as the real service delivers them: a {@code com.google.android.c2dm.intent.RECEIVE}
 * broadcast with the message fields as extras, which {@link #getMessageType} classifies.
 */
public class GoogleCloudMessaging {

	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
	public static final String MESSAGE_TYPE_SEND_EVENT = "send_event";

	static final String PREFS = "gcm_stand_in";
	private static final String EXTRA_MESSAGE_TYPE = "message_type";

	private static GoogleCloudMessaging instance;

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) {
			Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
			instance = new GoogleCloudMessaging(app);
		}
		return instance;
	}

	/**
	 * Returns the registration token for the given sender ids. It blocks in the real client, so
	 * callers run it off the main thread; here it only reads or writes the preferences.
	 *
	 * @throws IOException when no sender id is given, as the real client reports INVALID_SENDER
	 */
	public String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0) {
			throw new IOException("INVALID_SENDER");
		}
		StringBuilder key = new StringBuilder("token:");
		for (int i = 0; i < senderIds.length; i++) {
			if (senderIds[i] == null || senderIds[i].length() == 0) {
				throw new IOException("INVALID_SENDER");
			}
			if (i > 0) {
				key.append(',');
			}
			key.append(senderIds[i]);
		}
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String token = prefs.getString(key.toString(), null);
		if (token == null) {
			token = "APA91b" + UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(key.toString(), token).commit();
		}
		return token;
	}

	/**
	 * The type of a received push: the intent's {@code message_type} extra, or
	 * {@link #MESSAGE_TYPE_MESSAGE} for a plain message; null for an intent that is no push.
	 */
	public String getMessageType(Intent intent) {
		if (intent == null || !"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
			return null;
		}
		String type = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
		return type != null ? type : MESSAGE_TYPE_MESSAGE;
	}
}
