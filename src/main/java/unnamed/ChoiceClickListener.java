/*
 * Handles a pick in the type dialog: it closes the dialog, logs the picked position and passes
 * that position to the editor to display.
 */
package unnamed;

import android.content.DialogInterface;

class ChoiceClickListener implements android.content.DialogInterface.OnClickListener {
    final ContactFieldEditor owner;

    ChoiceClickListener(ContactFieldEditor owner)
    {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        LogFactory.log((new StringBuilder()).append("Clicked item: ").append(which).toString());
        owner.selectItem(which);
    }
}
