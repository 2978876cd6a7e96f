package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * OK of the AlertDialog form of the unblock dialog (case 4); see UnblockListener.
 */
class UnblockListener2 implements DialogInterface.OnClickListener {
    final DialogHost owner;
    final EditText numberField;

    UnblockListener2(DialogHost dialogHost, EditText numberField) {
        owner = dialogHost;
        this.numberField = numberField;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        UnblockListener.unblockTyped(numberField);
    }
}
