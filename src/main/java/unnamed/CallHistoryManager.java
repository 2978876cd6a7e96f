package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.CallLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The call history of the logged-in account, kept in the calls table that
 * {@link CallDatabaseHelper} creates. {@link #groups} is the list shown by the recent-calls
 * screen: records newest first, consecutive records of the same number and kind folded into one
 * {@link CallGroup} whose call id is its index in the list.
 */
public class CallHistoryManager {

	/** The account whose records are read and written. */
	public static String accountName;
	/** Missed calls not yet seen, shown as the call log badge. */
	public static int missedCallCount;
	/** The groups read by the last reload. */
	public static List<CallGroup> groups = new ArrayList<CallGroup>();

	private static CallDatabaseHelper helper;

	private static synchronized SQLiteDatabase database() {
		if (helper == null) {
			helper = new CallDatabaseHelper(AppConfig.context);
		}
		return helper.getWritableDatabase();
	}

	private static String account() {
		return accountName == null ? "" : accountName;
	}

	/**
	 * Reads the account's records again and rebuilds {@link #groups}. The flags of the caller are
	 * not needed for the reload.
	 */
	public static synchronized void reloadCallHistory(boolean[] flags) {
		List<CallGroup> result = new ArrayList<CallGroup>();
		Cursor cursor = database().query("calls", null, "account_name = ?", new String[] { account() },
				null, null, "date DESC, _id DESC");
		try {
			CallGroup current = null;
			while (cursor.moveToNext()) {
				CallRecord record = readRecord(cursor);
				if (current != null && sameGroup(current, record)) {
					current.addCall(record);
				} else {
					current = new CallGroup(result.size(), record);
					result.add(current);
				}
			}
		} finally {
			cursor.close();
		}
		groups = result;
	}

	private static boolean sameGroup(CallGroup group, CallRecord record) {
		CallRecord first = (CallRecord) group.getCalls().get(0);
		String number = group.getNumber();
		boolean sameNumber = number == null ? record.getNumber() == null : number.equals(record.getNumber());
		boolean firstMissed = first.getType() == CallLog.Calls.MISSED_TYPE;
		boolean missed = record.getType() == CallLog.Calls.MISSED_TYPE;
		return sameNumber && firstMissed == missed && first.getCallState() == record.getCallState();
	}

	private static CallRecord readRecord(Cursor cursor) {
		CallRecord record = new CallRecord();
		record.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
		record.setNumber(cursor.getString(cursor.getColumnIndexOrThrow("number")));
		record.setDate(cursor.getLong(cursor.getColumnIndexOrThrow("date")));
		record.setDuration(cursor.getLong(cursor.getColumnIndexOrThrow("duration")));
		record.setType(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
		record.setMedia(cursor.getInt(cursor.getColumnIndexOrThrow("media")));
		record.setCachedName(cursor.getString(cursor.getColumnIndexOrThrow("cached_name")));
		record.setCachedNumberType(cursor.getInt(cursor.getColumnIndexOrThrow("cached_number_type")));
		record.setCachedNumberLabel(cursor.getString(cursor.getColumnIndexOrThrow("cached_number_label")));
		record.setAccountName(cursor.getString(cursor.getColumnIndexOrThrow("account_name")));
		record.setCallState(cursor.getInt(cursor.getColumnIndexOrThrow("mobile_free_callstate")));
		return record;
	}

	/**
	 * Stores a missed call from a missed-call notification: the caller, the time the server gave
	 * (now when it can't be read) and the call type ("1" on-net, else "0") as the call state.
	 */
	public static synchronized void updateMissedCallFromXml(CallLogEntry entry) {
		long date = 0;
		if (entry.getDatetime() != null) {
			date = Utils.parseIsoDateTime(entry.getDatetime());
		}
		if (date <= 0) {
			date = System.currentTimeMillis();
		}
		int callState = "1".equals(entry.getCallType()) ? 1 : 0;
		ContentValues values = new ContentValues();
		values.put("number", entry.getFrom());
		values.put("date", date);
		values.put("duration", 0);
		values.put("type", CallLog.Calls.MISSED_TYPE);
		values.put("media", 0);
		values.put("cached_name", entry.getFrom());
		values.put("new", 1);
		values.put("account_name", account());
		values.put("mobile_free_callstate", callState);
		database().insert("calls", null, values);
	}

	/**
	 * Stores a call that has ended: outgoing, answered or declined incoming, or missed (an
	 * incoming call that was never answered); the time it began, its talk time in seconds, video
	 * and the network ("1" on-net) as the call state.
	 */
	public static synchronized void addCall(SipCall call) {
		boolean incoming = call.getDirection() == CallDirection.INCOMING;
		int type = CallLog.Calls.OUTGOING_TYPE;
		if (incoming) {
			type = (call.hasStarted() || call.getState() == CallState.INCOMING_CALL_DECLINED)
					? CallLog.Calls.INCOMING_TYPE : CallLog.Calls.MISSED_TYPE;
		}
		String number = incoming ? call.getIncomingNumber() : call.getDialedNumber();
		// a phone user's SIP address is kept as the plain number, as the in-call card shows it
		if (number != null && number.contains("user=phone")) {
			number = Utils.extractNumber(number);
		}
		long connectTime = call.getConnectTime();
		ContentValues values = new ContentValues();
		values.put("number", number);
		values.put("date", System.currentTimeMillis() - connectTime);
		values.put("duration", connectTime / 1000);
		values.put("type", type);
		values.put("media", call.isVideoCall() ? 1 : 0);
		values.put("cached_name", number);
		values.put("new", type == CallLog.Calls.MISSED_TYPE ? 1 : 0);
		values.put("account_name", account());
		values.put("mobile_free_callstate", call.getNetworkType() == CallNetworkType.FREE ? 1 : 0);
		database().insert("calls", null, values);
		if (type == CallLog.Calls.MISSED_TYPE) {
			missedCallCount++;
		}
	}

	/** Deletes the records of the group with this call id (its index in {@link #groups}). */
	public static synchronized void deleteGroupRecords(int callId) {
		if (callId < 0 || callId >= groups.size()) {
			return;
		}
		SQLiteDatabase db = database();
		for (Object call : groups.get(callId).getCalls()) {
			db.delete("calls", "_id = ?", new String[] { String.valueOf(((CallRecord) call).getId()) });
		}
	}

	/**
	 * Clears the call log of the account. The selected group's call id that the caller passes is
	 * not needed.
	 */
	public static synchronized void deleteAccountRecords(int callId) {
		database().delete("calls", "account_name = ?", new String[] { account() });
	}

	/** The calls with the given number or SIP address, in history order. */
	public static synchronized ArrayList<CallRecord> getRecords(String address) {
		ArrayList<CallRecord> records = new ArrayList<CallRecord>();
		if (address == null) {
			return records;
		}
		String number = BuddyManager.stripDomain(address.replace("sip:", ""));
		for (CallGroup group : groups) {
			if (group.getNumber() != null && BuddyManager.stripDomain(group.getNumber().replace("sip:", "")).equals(number)) {
				for (Object call : group.getCalls()) {
					records.add((CallRecord) call);
				}
			}
		}
		return records;
	}
}
