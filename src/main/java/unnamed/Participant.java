package unnamed;

/**
 * Participant change values; NULL is an ordinary named constant, not null.
 */
public enum Participant {
	ADDED,
	LEFT,
	NULL;
}
