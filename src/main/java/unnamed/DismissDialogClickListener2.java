/*
 * Handles the cancel button of the custom form of dialog 34. A click dismisses only the dialog
 * given to the constructor.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

class DismissDialogClickListener2
        implements android.view.View.OnClickListener
{

    @Override
    public void onClick(View view)
    {
        parentDialog.dismiss();
    }

    final Dialog parentDialog;
    final DialogHost outer;

    DismissDialogClickListener2(DialogHost dialoghost, Dialog dialog1)
    {
        outer = dialoghost;
        parentDialog = dialog1;
    }
}
