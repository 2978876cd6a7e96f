/*
 * Handles the Cancel button of the birth-date picker. It sets the fragment's pendingFlag, closes
 * the dialog and moves focus from the birth-date field to the passport number field.
 */
package unnamed;

import android.content.DialogInterface;

class DatePickerCancelListener
    implements android.content.DialogInterface.OnClickListener
{

    DatePickerCancelListener(DatePickerFocusListener datepickerfocuslistener)
    {
        super();
        focusListener = datepickerfocuslistener;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int which)
    {
        focusListener.signupFragment.pendingFlag = true;
        focusListener.signupFragment.dialogHost.dismiss();
        // Clearing focus lets the next focus gain on birthDateField open the picker again through
        // DatePickerFocusListener.
        focusListener.signupFragment.birthDateField.clearFocus();
        focusListener.signupFragment.passportNoField.requestFocus();
    }

    final DatePickerFocusListener focusListener;
}
