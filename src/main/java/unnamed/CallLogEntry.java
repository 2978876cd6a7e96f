package unnamed;

/**
 * One missed call from a missed-call notification: the caller's number, the time as the server
 * wrote it, and the call type ("1" for an on-net call, "0" otherwise).
 */
public class CallLogEntry {

	private final String from;
	private final String datetime;
	private final String callType;

	public CallLogEntry(String from, String datetime, String callType) {
		this.from = from;
		this.datetime = datetime;
		this.callType = callType;
	}

	public String getFrom() {
		return from;
	}

	public String getDatetime() {
		return datetime;
	}

	public String getCallType() {
		return callType;
	}
}
