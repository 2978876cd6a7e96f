package unnamed;

public final class ResIdsDimen
{
    /**
     * Compile-time constants; users inline the values, so changes need those users recompiled.
     */
    public static final int primaryId = 2131296256;
    public static final int secondaryId = 2131296257;

}
