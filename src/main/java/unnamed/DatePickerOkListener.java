/*
 * Handles the OK button of the birth-date picker. It copies the chosen year, month and day into
 * the fragment's calendar, then unfocuses the birth-date field and calls setTodayAsBirthDate.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Build;
import android.widget.DatePicker;

import java.lang.reflect.Field;

class DatePickerOkListener
    implements android.content.DialogInterface.OnClickListener
{

    DatePickerOkListener(DatePickerFocusListener datepickerfocuslistener)
    {
        super();
        focusListener = datepickerfocuslistener;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int which)
    {
        DatePicker datepicker;
        // getDatePicker is available from API level 11. Below that, the picker is found by
        // reflection.
        if(Build.VERSION.SDK_INT >= 11)
        {
            datepicker = focusListener.signupFragment.dialogHost.getDatePicker();
        } else
        {
            // Older platforms only expose the picker through the dialog's private field
            try
            {
                Field field = focusListener.signupFragment.dialogHost.getClass().getDeclaredField("mDatePicker");
                field.setAccessible(true);
                datepicker = (DatePicker)field.get(focusListener.signupFragment.dialogHost);
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
                // If reflection fails, the calendar keeps its earlier values, but the steps after
                // the if still run.
                datepicker = null;
            }
        }
        if(datepicker != null)
        {
            datepicker.clearFocus();
            // The picker's month is zero-based, like Calendar.MONTH, so it is copied without
            // adjustment.
            focusListener.signupFragment.calendar.set(1, datepicker.getYear());
            focusListener.signupFragment.calendar.set(2, datepicker.getMonth());
            focusListener.signupFragment.calendar.set(5, datepicker.getDayOfMonth());
        }
        focusListener.signupFragment.birthDateField.clearFocus();
        focusListener.signupFragment.setTodayAsBirthDate();
    }

    final DatePickerFocusListener focusListener;
}
