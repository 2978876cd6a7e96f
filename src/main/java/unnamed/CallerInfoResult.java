/*
 * Lookup state: the info found so far, the query if still running, and a finality flag.
 */
package unnamed;

public class CallerInfoResult {

    public boolean isFinal;
    public CallerInfo callerInfo;
    public CallerInfoQuery query;
}
