/*
 * Click handler that dismisses the dialog it was built with.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMSettingsActivity;

public class CancelDialogListener
        implements android.view.View.OnClickListener
{

    public CancelDialogListener(IMSettingsActivity imsettingsactivity, Dialog dialog1)
    {
        super();
        activity = imsettingsactivity;
        dialog = dialog1;
    }

    public void onClick(View view)
    {
        // Dismisses only the dialog passed at construction. The stored activity is not touched.
        dialog.dismiss();
    }

    final IMSettingsActivity activity;
    final Dialog dialog;
}
