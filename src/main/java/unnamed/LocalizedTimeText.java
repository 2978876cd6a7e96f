package unnamed;

import android.content.Context;
import android.text.format.Time;

import java.util.TimeZone;

/**
 * Looks up month, weekday and AM/PM names in string resources. context must be set before any name
 * lookup, or getResources throws.
 */
public class LocalizedTimeText {

    private static final Object lock = new Object();
    static Context context;

    /**
     * Used only by formatIso8601.
     */
    private static TimeZone utcZone = TimeZone.getTimeZone("UTC");
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday (1) maps to index 0.
     */
    private static final int weekdayNameIds[] =
            {ResourceLookup.getStringId("day_of_week_long_sunday"),
                    ResourceLookup.getStringId("day_of_week_long_monday"),
                    ResourceLookup.getStringId("day_of_week_long_tuesday"),
                    ResourceLookup.getStringId("day_of_week_long_wednesday"),
                    ResourceLookup.getStringId("day_of_week_long_thursday"),
                    ResourceLookup.getStringId("day_of_week_long_friday"),
                    ResourceLookup.getStringId("day_of_week_long_saturday"),
                    ResourceLookup.getStringId("day_of_week_long_saturday")};

    /*
     * Month names.
     */
    private static final int monthNameIds[] =
            {ResourceLookup.getStringId("month_long_january"),
                    ResourceLookup.getStringId("month_long_february"),
                    ResourceLookup.getStringId("month_long_march"),
                    ResourceLookup.getStringId("month_long_april"),
                    ResourceLookup.getStringId("month_long_may"),
                    ResourceLookup.getStringId("month_long_june"),
                    ResourceLookup.getStringId("month_long_july"),
                    ResourceLookup.getStringId("month_long_august"),
                    ResourceLookup.getStringId("month_long_september"),
                    ResourceLookup.getStringId("month_long_october"),
                    ResourceLookup.getStringId("month_long_november"),
                    ResourceLookup.getStringId("month_long_december")};


    /*
     * AM/PM for 12-hour clocks.
     */
    private static final int amPmIds[] =
            {ResourceLookup.getStringId("am"),
                    ResourceLookup.getStringId("pm")};


    /**
     * Returns the localized text of a weekday name at the given day of week index.
     *
     * @param dayOfWeek The day of week (@see java.util.Calendar).
     * @param width     The text width (@see android.text.format.DateUtils).
     * @return The localized weekday name.
     */
    public static String getWeekdayName(int dayOfWeek, int width) {
        String text;
        // Width is ignored; every width returns the long name.
        switch (width) {
            default:
                //noinspection ConstantConditions
                text = context.getResources().getString(weekdayNameIds[dayOfWeek - 1]);
                break;
        }
        return text;
    }

    /**
     * Returns the localized text to use for the AM/PM marker for the given
     * value.
     *
     * @return The localized marker text.
     */
    public static String getAmPmName(int marker) {
        //noinspection ConstantConditions
        return context.getResources().getString(amPmIds[marker]);
    }


    /**
     * Returns the localized text of a month name at the given month index.
     *
     * @param month The month (@see java.util.Calendar).
     * @param width The text width (@see android.text.format.DateUtils).
     * @return The localized month name.
     */
    public static String getMonthName(int month, int width) {
        String text;
        switch (width) {
            default:
                //noinspection ConstantConditions
                text = context.getResources().getString(monthNameIds[month + 0]);
                break;
        }
        return text;
    }

    public static String formatIso8601(long millis) {
        // Always formats in UTC, whatever the device zone. Passing false to format3339 keeps the
        // time of day.
        Time t = new Time(utcZone.getID());
        t.set(millis);
        return t.format3339(false);
    }

    public static String formatDottedDate(long millis) {
        // Two-digit day and month, then the full year, in device local time.
        CharSequence out = DatePatternFormatter.formatMillis("dd.MM.yyyy", millis);
        return out.toString();
    }
}
