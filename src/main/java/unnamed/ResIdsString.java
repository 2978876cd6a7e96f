/*
 * Holds two integer resource ids as compile-time constants.
 */
package unnamed;

public final class ResIdsString
{
    public static final int primaryId = 2131689472;
    public static final int secondaryId = 2131689474;

}
