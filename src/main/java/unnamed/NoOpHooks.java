package unnamed;

/**
 * Two static methods with empty bodies; calling either one has no effect.
 */
public class NoOpHooks {
	public static void noOpFirst() {
	}

	public static void noOpSecond() {
	}
}
