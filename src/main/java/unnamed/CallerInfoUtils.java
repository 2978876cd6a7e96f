package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

public class CallerInfoUtils {

    private static final String tag = AppConfig.appName;

    // Querylistener to extract the userdata from callerinfo query and store it
    // in CallerInfoTarget
    static QueryListener queryListener = new CallerInfoQueryListener();

    /**
     * Starts or joins a lookup for c, depending on what its userdata holds; isFinal in the result
     * says whether callerInfo is already complete.
     */
    public static CallerInfoResult startGetCallerInfo(Context context,
	    CallerInfoTarget c, QueryListener listener, Object cookie) {

	log("startGetCallerInfo", "entered 2");
	CallerInfoResult callerInfoResult;

	// A null target gets a result with null callerInfo and isFinal left false.
	if (c == null) { // just return blank result.
	    callerInfoResult = new CallerInfoResult();
	    callerInfoResult.query = null;
	} else {
	    Object callObj = c.getUserdata();

	    if (callObj instanceof Uri) {
		// URI...

		// create a new CallerInfoResult
		callerInfoResult = new CallerInfoResult();
		callerInfoResult.callerInfo = new CallerInfo();

		// query with the URI
		callerInfoResult.query = CallerInfoQuery.startQueryByUri(-1,
			context, (Uri) callObj, queryListener, c);

		callerInfoResult.query.addQueryListener(-1, listener, cookie);

		// change the callerInfo in the connection instance.
		callerInfoResult.isFinal = false;
		// Storing the result on the target lets later calls for the same target join this query
		// instead of starting another.
		c.setUserdata(callerInfoResult);
		log("startGetCallerInfo", "query based on Uri: " + callObj);

	    } else if (callObj == null) {
		// Public Identity
		String number = c.getNumber();

		// create blank CallerInfoResult
		callerInfoResult = new CallerInfoResult();
		callerInfoResult.callerInfo = new CallerInfo();

		log("startGetCallerInfo", "number = " + number);

		// first decide if we should do the query or not.
		if (!TextUtils.isEmpty(number)) {
		    // look for it
		    callerInfoResult.callerInfo.number = number;
		    // perform the query
		    callerInfoResult.query = CallerInfoQuery.startQueryByNumber(
			    -1, context, number,
			    queryListener, c);
		    callerInfoResult.query
			    .addQueryListener(-1, listener, cookie);
		    // by definition, we are now still querying, so set flag
		    // accordingly
		    callerInfoResult.isFinal = false;
		} else {
		    log("startGetCallerInfo", " No query to start, send trivial"
			    + " reply.");
		    // An empty number starts no query: callerInfo stays blank and the listener is never
		    // called.
		    callerInfoResult.isFinal = true;
		}
		c.setUserdata(callerInfoResult);
		log("startGetCallerInfo", "query based on number: " + number);

	    } else if (callObj instanceof CallerInfoResult) {
		// A query has already been started for this target, so
		// append our query request to it.
		callerInfoResult = (CallerInfoResult) callObj;

		// A null query means the earlier call had nothing to look up, so there is nothing to join.
		if (callerInfoResult.query != null) {

		    callerInfoResult.query
			    .addQueryListener(-1, listener, cookie);
		    log("startGetCallerInfo",
			    "query already running, adding listener: "
				    + listener.getClass().toString());
		} else {
		    // no query to perform no need to set atomic flag
		    log("startGetCallerInfo", "No query to attach to, send" +
			    " trivial reply.");
		    if (callerInfoResult.callerInfo == null) {
			callerInfoResult.callerInfo = new CallerInfo();

		    }
		    callerInfoResult.isFinal = true;
		    // Note: the listener is not called back here.
		}
	    } else {
		// Any other userdata is taken to be a finished CallerInfo; another type throws
		// ClassCastException.
		callerInfoResult = new CallerInfoResult();
		// Wrap the CallerInfo object with a result.
		callerInfoResult.callerInfo = (CallerInfo) callObj;
		callerInfoResult.query = null;
		callerInfoResult.isFinal = true;

		log("startGetCallerInfo", "query already done, returning " +
			"CallerInfo");
	    }
	}
	return callerInfoResult;
    }

    /**
     * Returns a "compact" name for the caller: the name if set, else the
     * number, else a fallback string.
     */
    public static String getCompactNameFromCallerInfo(CallerInfo info,
	    Context context) {
	log("getCompactNameFromCallerInfo", "info = " + info);

	String compactName = null;
	if (info != null) {
	    compactName = info.name;
	    if (compactName == null) {
		compactName = info.number;
	    }
	}
	// For example, a null name and number "123" give "123"; if both are null, the fallback string
	// is returned.
	return compactName == null
		? AppConfig.resources.getString(StringIds.callerNameFallback)
		: compactName;
    }

    /**
     * Does nothing, though callers still build their message strings.
     */
    static void log(String caller, String msg) {
    }
}
