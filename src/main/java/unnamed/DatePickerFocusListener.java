/*
 * Opens a date picker whenever the birth-date field gains focus, instead of letting the keyboard
 * type into it. Each time, it builds a new dialog, stores it in the fragment's dialogHost and
 * wires OK and Cancel to listeners that reach the fragment through this object.
 */
package unnamed;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.Calendar;

class DatePickerFocusListener
    implements View.OnFocusChangeListener
{

    DatePickerFocusListener(NonTcellAccountStepOneFragment signupfragment)
    {
        super();
        signupFragment = signupfragment;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus)
    {
        if(view == signupFragment.birthDateField && hasFocus)
        {
            // Input type 0 is InputType.TYPE_NULL, so the field accepts no typed text, and the
            // keyboard is then hidden.
            signupFragment.birthDateField.setInputType(0);
            ((InputMethodManager)signupFragment.getActivity().getSystemService("input_method")).hideSoftInputFromWindow(signupFragment.birthDateField.getWindowToken(), 0);
            Calendar calendar = Calendar.getInstance();
            // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH. MONTH is zero-based, so
            // January is 0.
            int year = calendar.get(1);
            int month = calendar.get(2);
            int day = calendar.get(5);
            // The picker is limited to the range from the epoch up to today
            Calendar epoch = Calendar.getInstance();
            epoch.setTimeInMillis(0L);
            // The date callback is null, so the chosen date is read back only by
            // DatePickerOkListener.
            signupFragment.dialogHost = new MaxDateDatePickerDialog(signupFragment.getActivity(), null, year, month, day, epoch, calendar);
            // Button ids -1 and -2 are the dialog's positive and negative buttons.
            signupFragment.dialogHost.setButton(-1, signupFragment.getActivity().getResources().getString(StringIds.datePickerOk), new DatePickerOkListener(this));
            signupFragment.dialogHost.setButton(-2, signupFragment.getActivity().getResources().getString(StringIds.datePickerCancel), new DatePickerCancelListener(this));
            signupFragment.dialogHost.setTitle(signupFragment.getActivity().getResources().getString(StringIds.datePickerTitle));
            signupFragment.dialogHost.show();
        }
    }

    final NonTcellAccountStepOneFragment signupFragment;
}
