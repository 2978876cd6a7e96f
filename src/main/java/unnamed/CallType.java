/*
 * Kinds of call that CallGroup assigns from a record's log type and call state.
 */
package unnamed;

public enum CallType {
	MISSED_CALL, CHIGAP_CALL, FREE_CALL;
}
