/*
 * Holds one integer resource id as a compile-time constant.
 */
package unnamed;

public final class ResIdsAttr {
    public static final int primaryId = 2130772085;
}
