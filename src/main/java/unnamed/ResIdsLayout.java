/*
 * Holds two integer resource ids as compile-time constants.
 */
package unnamed;

public final class ResIdsLayout
{
    public static final int primaryId = 2131427348;
    public static final int secondaryId = 2131427356;
}
