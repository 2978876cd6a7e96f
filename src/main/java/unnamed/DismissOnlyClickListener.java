/*
 * View click listener that only dismisses the dialog it was given; onClick does not use the stored
 * activity reference.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

public class DismissOnlyClickListener implements View.OnClickListener
{

    final IMActivity activity;
    final Dialog dialog;


    public DismissOnlyClickListener(IMActivity activity, Dialog dialog)
    {
        this.activity = activity;
        this.dialog = dialog;
    }


    @Override
    public void onClick(View v)
    {
        dialog.dismiss();
    }
}
