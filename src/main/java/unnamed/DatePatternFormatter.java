package unnamed;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.format.DateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Small pattern language: a run of one letter is a field, quoted text is literal, and other
 * characters pass through. Names come from LocalizedTimeText.
 */
public class DatePatternFormatter {

    /**
     * Format a datetime in milliseconds according to the pattern.
     *
     * @param pattern The format pattern.
     * @param millis  The datetime in milliseconds.
     * @return The formatted string.
     */
    public static final CharSequence formatMillis(CharSequence pattern, long millis) {
        return DatePatternFormatter.formatDate(pattern, new Date(millis));
    }

    /**
     * Format a date according to the pattern.
     *
     * @param pattern The format pattern.
     * @param date    The date.
     * @return The formatted string.
     */
    public static final CharSequence formatDate(CharSequence pattern, Date date) {
        // Create a calendar for the given date.
        Calendar calendar = new GregorianCalendar();
        // Uses the device's default time zone, so output is in local time.
        calendar.setTime(date);

        return DatePatternFormatter.formatCalendar(pattern, calendar);
    }

    /**
     * Format the datetime of a calendar according to the pattern.
     *
     * @param pattern  The format pattern.
     * @param calendar The calendar.
     * @return The formatted string.
     */
    public static final CharSequence formatCalendar(CharSequence pattern, Calendar calendar) {
        // Copy the pattern into a new string builder.
        SpannableStringBuilder buf = new SpannableStringBuilder(pattern);

        int field;
        int i = 0;
        // count is refreshed after every edit, because unquoting and substitution both change the
        // buffer length.
        int count = buf.length();
        String substitution = null;
        while (i < count) {
            // Characters that are not fields advance by one.
            field = 1;
            char c = buf.charAt(i);

            // Check for a literal and unquote it.
            if (c == '\'') {
                field = unquoteLiteral(buf, i, count);
                count = buf.length();
            }

            // Check for a field.
            else {
                // Run length of the same letter: "yyyy" gives 4.
                while (((i + field) < count) && (buf.charAt(i + field) == c)) {
                    field++;
                }

                switch (c) {
                    // Hour: 1-12
                    case 'h':
                        int v = calendar.get(Calendar.HOUR);
                        // Calendar.HOUR is 0 at noon and midnight; that is shown as 12.
                        if (v == 0) v = 12;
                        // The run length is the minimum width. At 9, "h" gives "9" and "hh" gives
                        // "09".
                        substitution = padNumber(v, field);
                        break;
                    // Hour: 0-23
                    case 'k':
                        substitution = padNumber(calendar.get(Calendar.HOUR_OF_DAY), field);
                        break;
                    // Minutes
                    case 'm':
                        substitution = padNumber(calendar.get(Calendar.MINUTE), field);
                        break;
                    // Seconds
                    case 's':
                        substitution = padNumber(calendar.get(Calendar.SECOND), field);
                        break;
                    // AM/PM marker
                    case 'a':
                    // Both letters give the marker, and the run length is ignored.
                    case 'A':
                        substitution = LocalizedTimeText.getAmPmName(calendar.get(Calendar.AM_PM));
                        break;
                    // Day of month
                    case 'd':
                        substitution = padNumber(calendar.get(Calendar.DATE), field);
                        break;
                    // Day of week
                    case 'E':
                        substitution = LocalizedTimeText.getWeekdayName(calendar.get(Calendar.DAY_OF_WEEK),
                                field < 4 ? DateUtils.LENGTH_MEDIUM : DateUtils.LENGTH_LONG);
                        break;
                    // Month
                    case 'M':
                        substitution = formatMonth(calendar, field);
                        break;
                    // Year
                    case 'y':
                        substitution = formatYear(calendar, field);
                        break;
                    // Time zone
                    case 'z':
                        substitution = formatZone(calendar, field);
                        // Letters without a case leave substitution null and stay in the output as
                        // written.
                        break;
                }

                // If a substitution occurred swap out the field text with it.
                if (substitution != null) {
                    // The index then skips past the inserted text so it is not parsed again.
                    // "MMMM" replaced by "March" must not have its 'a' and 'h' read as fields.
                    buf.replace(i, i + field, substitution);
                    field = substitution.length();
                    count = buf.length();
                    substitution = null;
                }
            }

            // Increment the index.
            i += field;
        }

        // Convert to a string if the original is a string.
        return (pattern instanceof Spanned)
                ? new SpannedString(buf)
                : buf.toString();
    }

    /*
     * Substitutions for each month format.
     */
    private static final String formatMonth(Calendar calendar, int field) {
        String substitution;

        int month = calendar.get(Calendar.MONTH);
        if (field >= 4) {
            substitution = LocalizedTimeText.getMonthName(month, DateUtils.LENGTH_LONG);
        } else if (field == 3) {
            substitution = LocalizedTimeText.getMonthName(month, DateUtils.LENGTH_MEDIUM);
        } else {
            // One or two M's give the one-based month number: month 0 with "MM" gives "01".
            substitution = padNumber(month + 1, field);
        }
        return substitution;
    }

    /*
     * Substitutions for each time zone format.
     */
    private static final String formatZone(Calendar calendar, int field) {
        String substitution;

        TimeZone timeZone = calendar.getTimeZone();
        // A single z gives a numeric offset including daylight saving; two or more give the short
        // zone name.
        if (field < 2) {
            int offset = calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
            substitution = formatUtcOffset(offset, field);
        } else {
            substitution = timeZone.getDisplayName(calendar.get(Calendar.DST_OFFSET) != 0,
                    TimeZone.SHORT);
        }
        return substitution;
    }

    /*
     * Formats the offset as a sign followed by hours and minutes.
     */
    private static final String formatUtcOffset(int offset, int field) {
        // The offset is in milliseconds and field is ignored. -12600000 gives -3 h 30 min, shown
        // as "-0330".
        int totalSeconds = offset / 1000;
        StringBuilder sb = new StringBuilder();
        if (totalSeconds < 0) {
            sb.insert(0, "-");
            totalSeconds = -totalSeconds;
        } else {
            sb.insert(0, "+");
        }

        int hours = (totalSeconds / 3600);
        int minutes = (totalSeconds % 3600) / 60;
        sb.append(padNumber(hours, 2));
        sb.append(padNumber(minutes, 2));
        return sb.toString();
    }

    /*
     * Substitutions for each year format.
     */
    private static final String formatYear(Calendar calendar, int field) {
        String substitution;

        int year = calendar.get(Calendar.YEAR);
        if (field <= 2) {
            // One or two y's always give two digits: a year ending in 5 gives "05". Three or more
            // give the full year unpadded.
            substitution = padNumber(year % 100, 2);
        } else {
            substitution = String.valueOf(year);
        }
        return substitution;
    }

    /*
     * Removes the quotes of the quoted section that starts at the given index.
     * Two consecutive quotes stand for a single literal quote.
     *
     * Return the number of literal characters left in place of the section.
     */
    private static final int unquoteLiteral(SpannableStringBuilder buf, int index, int count) {
        // index points at the opening quote. Returns how many literal characters remain, which the
        // caller skips.
        char c;
        int length;

        // Handle two consecutive quotes as an escaped quote.
        if (((index + 1) < count) && (buf.charAt(index + 1) == '\'')) {
            // Two quotes outside a quoted section become one literal quote.
            buf.delete(index, index + 1);
            length = 1;
        }

        // Delete the opening quote and keep the quoted text.
        else {
            length = 0;
            buf.delete(index, index + 1);
            // One less than count, because the opening quote was just deleted.
            int endIndex = count - 1;

            while (index < endIndex) {
                c = buf.charAt(index);

                // Close a quoted sequence, delete the trailing single quote.
                // Check for an escaped quote at the end.
                if (c == '\'') {
                    // Inside a quoted section, two quotes keep one quote and the section
                    // continues.
                    if (((index + 1) < endIndex) && (buf.charAt(index + 1) == '\'')) {
                        buf.delete(index, index + 1);
                        endIndex--;
                        length++;
                        index++;
                    } else {
                        // The closing quote is removed. Without one, the rest of the pattern stays
                        // literal.
                        buf.delete(index, index + 1);
                        return length;
                    }
                } else {
                    index++;
                    length++;
                }
            }
        }

        return length;
    }

    /*
     * Pads a number with leading zeroes up to the given length.
     */
    private static final String padNumber(int number, int minLength) {
        // Never truncates: 7 at width 3 gives "007", and 123 at width 2 stays "123".
        String text = String.valueOf(number);
        if (text.length() < minLength) {
            char[] out = new char[minLength];
            for (int i = 0; i < minLength; i++) {
                out[i] = '0';
            }
            text.getChars(0, text.length(), out, minLength - text.length());
            text = new String(out);
        }
        return text;
    }
}
