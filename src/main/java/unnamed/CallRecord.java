/*
 * Serializable holder for one call's fields, filled through its setters and read by CallGroup,
 * which groups records and derives a CallType from the type and call state.
 */
package unnamed;

import java.io.Serializable;

public class CallRecord implements Serializable {
	private int id;
	private String number;
	private long date;
	private long duration;
	/**
	 * Holds the call log type, which CallGroup compares with CallLog.Calls.MISSED_TYPE; getType
	 * and getDirection both return this field.
	 */
	private int type;
	private int media;
	private String cachedName;
	private int cachedNumberType;
	private String cachedNumberLabel;
	private String accountName;
	/**
	 * CallGroup reads 0 as CHIGAP_CALL and 1 as FREE_CALL, unless the call is missed.
	 */
	private int callState;
	
	public CallRecord() {}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public long getDate() {
		return date;
	}
	public void setDate(long date) {
		this.date = date;
	}
	public long getDuration() {
		return duration;
	}
	public void setDuration(long duration) {
		this.duration = duration;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setMedia(int media) {
		this.media = media;
	}
	public String getCachedName() {
		return cachedName;
	}
	public void setCachedName(String cachedName) {
		this.cachedName = cachedName;
	}
	public void setCachedNumberType(int cachedNumberType) {
		this.cachedNumberType = cachedNumberType;
	}
	public void setCachedNumberLabel(String cachedNumberLabel) {
		this.cachedNumberLabel = cachedNumberLabel;
	}
	public void setAccountName(String accountName){
		this.accountName = accountName;
	}
	public void setCallState(int state){
		callState = state;
	}
	public int getCallState(){
		return callState;
	}

	/** Media of the call (the call screens' type: 1 audio, 2 video, 3 missed). */
	public int getCallType() {
		return media;
	}

	/** Direction of the call: the call log type. */
	public int getDirection() {
		return type;
	}
}
