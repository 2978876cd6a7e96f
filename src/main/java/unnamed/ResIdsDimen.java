package unnamed;

public final class ResIdsDimen
{
    /**
     * Compile-time constants; users inline the values, so changes need those users recompiled.
     */
    public static final int primaryId = 2131296256;
    public static final int secondaryId = 2131296257;

    /** Plurals of the usage statistics: "%d message(s)" and "%d minute(s)". */
    public static final int messagesCount = tj.tcell.client.android.phone.chigap.R.plurals.messagesCount;
    public static final int minutesCount = tj.tcell.client.android.phone.chigap.R.plurals.minutesCount;
}
