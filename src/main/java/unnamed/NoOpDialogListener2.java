/*
 * Dialog click listener whose onClick ignores its arguments and does nothing; the stored activity
 * reference is not read.
 */
package unnamed;

import android.content.DialogInterface;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

public class NoOpDialogListener2
        implements DialogInterface.OnClickListener
{

    final IMActivity activity;


    public NoOpDialogListener2(IMActivity activity)
    {
        this.activity = activity;
    }


    @Override
    public void onClick(DialogInterface dialog, int which)
    {
    }
}
