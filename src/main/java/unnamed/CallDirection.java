/*
 * The direction of a call: placed by this side, or received from the other party.
 */
package unnamed;

public enum CallDirection {
	OUTGOING,
	INCOMING
}
