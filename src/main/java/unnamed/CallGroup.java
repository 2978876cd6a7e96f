/*
 * Collects call records under one entry whose name, number, date and type come from the first
 * record only; records added later through addCall only raise the count shown by getName.
 */
package unnamed;

import android.provider.CallLog;

import java.util.ArrayList;

public class CallGroup {
	private int callId;
	private String name;
	private String number;
	private long date;
	private CallType type;
	private ArrayList calls;
	
	public CallGroup(int callId, CallRecord cl){
		calls = new ArrayList();
		this.callId = callId;
		name = cl.getCachedName();
		number = cl.getNumber();
		date = cl.getDate();
		type = resolveType(cl);
		calls.add(cl);
	}
	/**
	 * A missed call log type takes precedence; otherwise call state 0 gives CHIGAP_CALL, 1 gives
	 * FREE_CALL, and any other value leaves the type null.
	 */
	private CallType resolveType(CallRecord cl){
		CallType ctype = null;
		if (cl.getType() == CallLog.Calls.MISSED_TYPE){
			ctype = CallType.MISSED_CALL;
		} else if (cl.getCallState() == 0){
			ctype = CallType.CHIGAP_CALL;
		} else if (cl.getCallState() == 1){
			ctype = CallType.FREE_CALL;
		}
		return ctype;
	}
	public int getCallId(){
		return callId;
	}
	public void setCallId(int callId){
		this.callId = callId;
	}
	public String getName(){
		String retName = name;
		// With three calls and the name "Home" this yields "Home (3)"; a group with a single call
		// shows the bare name.
		if (calls.size() > 1){
			retName = String.format("%s (%d)", name, calls.size());
		}
		return retName;
	}
	public String getNumber(){
		return number;
	}
	public long getDate(){
		return date;
	}
	public CallType getType(){
		return type;
	}
	
	public ArrayList getCalls(){
		return calls;
	}
	
	public void addCall(CallRecord call2){
		calls.add(call2);
	}
}
