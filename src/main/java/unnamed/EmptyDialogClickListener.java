package unnamed;

import android.content.DialogInterface;

import tj.tcell.client.android.phone.common.ui.call.TwelveKeyDialer;

/**
 * Click listener that does nothing.
 */
public class EmptyDialogClickListener implements DialogInterface.OnClickListener {

    //~ Instance fields

    final TwelveKeyDialer dialer;

    //~ Constructors

    /**
     * Creates a new EmptyDialogClickListener object.
     */
    public EmptyDialogClickListener(TwelveKeyDialer tkd) {
        // A click only closes the dialog, which a stock AlertDialog does after its button listener
        // returns.
        dialer = tkd;
    }

    //~ Methods

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Nothing to do.
    }
}
