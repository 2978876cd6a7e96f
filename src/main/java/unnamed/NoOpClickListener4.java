/*
 * The negative-button listener of the AlertDialog form of dialog 34. onClick is empty, so the
 * click does nothing beyond the dialog's own handling.
 */
package unnamed;

import android.content.DialogInterface;

class NoOpClickListener4
        implements android.content.DialogInterface.OnClickListener
{

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
    }

    final DialogHost outer;

    NoOpClickListener4(DialogHost dialoghost)
    {
        outer = dialoghost;
    }
}
