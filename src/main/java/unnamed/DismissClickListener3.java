/*
 * View click listener that only dismisses the dialog it was built with; onClick does not use the
 * stored activity reference.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

public class DismissClickListener3 implements View.OnClickListener
{

    final IMActivity activity;
    final Dialog dialog;


    public DismissClickListener3(IMActivity activity, Dialog dialog)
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
