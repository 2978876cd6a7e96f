package unnamed;

/**
 * Carries no data: a constructor taking it (always passed null) is the accessible form of a
 * private constructor, as in LoadContactTask.
 */
public final class AccessMarker {

	private AccessMarker() {
	}
}
