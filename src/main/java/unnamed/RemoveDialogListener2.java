/*
 * Click handler that removes ShowMediaActivity's dialog 3, the same id that MediaMenuListener
 * clears.
 */
package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.messaging.im.ShowMediaActivity;

public class RemoveDialogListener2
        implements android.view.View.OnClickListener
{

    public RemoveDialogListener2(ShowMediaActivity showmediaactivity)
    {
        super();
        activity = showmediaactivity;
    }

    public void onClick(View view)
    {
        activity.removeDialog(3);
    }

    final ShowMediaActivity activity;
}
