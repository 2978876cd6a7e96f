/*
 * View click listener that calls IMActivity.clearPendingFlagsOf on the held activity before
 * dismissing the held dialog, so that call runs while the dialog is still showing.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

public class HideAndDismissClickListener implements View.OnClickListener
{

    final IMActivity activity;
    final Dialog dialog;


    public HideAndDismissClickListener(IMActivity activity, Dialog dialog)
    {
        this.activity = activity;
        this.dialog = dialog;
    }


    @Override
    public void onClick(View v)
    {
        IMActivity.clearPendingFlagsOf(activity);
        dialog.dismiss();
    }
}
