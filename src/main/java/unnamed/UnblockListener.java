package unnamed;

import android.view.View;
import android.widget.EditText;

/**
 * OK of the custom unblock dialog (case 4): unblocks the number typed in the field, then closes
 * the dialog. An empty field unblocks nothing.
 */
class UnblockListener implements View.OnClickListener {
    final DialogHost owner;
    final EditText numberField;

    UnblockListener(DialogHost dialogHost, EditText numberField) {
        owner = dialogHost;
        this.numberField = numberField;
    }

    @Override
    public void onClick(View view) {
        unblockTyped(numberField);
        owner.dismiss();
    }

    static void unblockTyped(EditText field) {
        String number = field.getText().toString().trim();
        if (number.length() > 0) {
            BuddyManager.unblockContact(number);
        }
    }
}
