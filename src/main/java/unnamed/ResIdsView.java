/*
 * Holds two integer resource ids as compile-time constants.
 */
package unnamed;

public final class ResIdsView {
	public static final int primaryId = 2131492864;
	public static final int secondaryId = 2131492865;
}
