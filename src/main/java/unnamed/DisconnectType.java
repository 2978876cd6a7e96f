package unnamed;

/**
 * Enumerates three disconnect kinds: NORMAL, CALL_ENDED and UNDEFINED.
 */
public enum DisconnectType {
	NORMAL, CALL_ENDED, UNDEFINED;
}
