/*
 * Click handler that dismisses its dialog.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMSettingsActivity;

public class DismissDialogListener4
        implements android.view.View.OnClickListener
{

    public DismissDialogListener4(IMSettingsActivity imsettingsactivity, Dialog dialog1)
    {
        super();
        activity = imsettingsactivity;
        dialog = dialog1;
    }

    public void onClick(View view)
    {
        // Only the dialog given at construction is dismissed. The stored activity is not used
        // here.
        dialog.dismiss();
    }

    final IMSettingsActivity activity;
    final Dialog dialog;
}
