/*
 * Mutable record for one caller lookup: a number, a call, a timestamp and a userdata slot.
 */
package unnamed;

public class CallerInfoTarget {

    private String number;

    private SipCall callerInfo;

    /**
     * CallerInfoUtils reads this as a Uri, null, CallerInfoResult or CallerInfo to decide the
     * lookup step, and replaces it with the newer state.
     */
    private Object userdata;

    private long timestamp;

    public String getNumber() {
	return number;
    }

    public void setNumber(String number) {
	this.number = number;
    }

    public SipCall getCallerInfo() {
	return callerInfo;
    }

    public void setCallerInfo(SipCall callerInfo) {
	this.callerInfo = callerInfo;
    }

    public Object getUserdata() {
	return userdata;
    }

    public void setUserdata(Object userdata) {
	this.userdata = userdata;
    }

    public long getTimestamp() {
	return timestamp;
    }

    public void setTimestamp(long timestamp) {
	this.timestamp = timestamp;
    }

}
