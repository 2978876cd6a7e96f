/*
 * Message directions; the media progress getters return 0 for NONE.
 */
package unnamed;

public enum Direction {
	OUTGOING,
	INCOMING,
	 OG_WITH_TIMESTAMP,
	 IC_WITH_TIMESTAMP,
	NONE;
}
