/*
 * Dialog button listener that performs no action. Clicking simply leaves the dialog to its default
 * button handling.
 */
package unnamed;

import android.content.DialogInterface;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMSettingsActivity;

public class NoOpClickListener5
        implements android.content.DialogInterface.OnClickListener
{

    public NoOpClickListener5(IMSettingsActivity imsettingsactivity)
    {
        super();
        activity = imsettingsactivity;
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
    }

    final IMSettingsActivity activity;
}
