/*
 * Handles the cancel button of the custom form of dialog 32. A click asks the activity to remove
 * dialog 32 through Activity.removeDialog.
 */
package unnamed;

import android.view.View;

class RemoveDialogClickListener
        implements android.view.View.OnClickListener
{

    @Override
    public void onClick(View view)
    {
        outer.activity.removeDialog(32);
    }

    final DialogHost outer;

    RemoveDialogClickListener(DialogHost dialoghost)
    {
        outer = dialoghost;
    }
}
