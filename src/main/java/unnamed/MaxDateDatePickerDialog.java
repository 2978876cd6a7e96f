/*
 * Keeps a date picker dialog from moving past an upper bound. Each change rebuilds a Calendar from
 * the picked fields and snaps the picker back to maxDate when the pick is later. The dialog title
 * shows the accepted date in the locale's full date format.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.text.DateFormat;
import java.util.Calendar;

public class MaxDateDatePickerDialog extends DatePickerDialog {

    private Calendar maxDate;
    private Calendar minDate;

    private DateFormat dateFormat;

    public MaxDateDatePickerDialog(Context context, OnDateSetListener listener,
                                   int year, int month, int dayOfMonth, Calendar minDate, Calendar maxDate) {
        super(context, listener, year, month, dayOfMonth);
        this.minDate = minDate;
        this.maxDate = maxDate;
        dateFormat = DateFormat.getDateInstance(DateFormat.FULL);
    }


    @Override
    public void onDateChanged(DatePicker view, int year, int month, int day) {

        Calendar newDate = Calendar.getInstance();
        // newDate keeps the current time of day, so the comparison with maxDate is by instant, not
        // by day alone. Month is zero-based, as Calendar expects.
        newDate.set(year, month, day);

        if (maxDate != null && maxDate.before(newDate)) {
            // Re-initialising with this as the listener keeps later changes routed through this
            // method. The title then shows maxDate rather than the rejected pick.
            view.init(maxDate.get(Calendar.YEAR), maxDate.get(Calendar.MONTH),
                    maxDate.get(Calendar.DAY_OF_MONTH), this);
            setTitle(dateFormat.format(maxDate.getTime()));
        } else {
            view.init(year, month, day, this);
            setTitle(dateFormat.format(newDate.getTime()));
        }
    }
}
