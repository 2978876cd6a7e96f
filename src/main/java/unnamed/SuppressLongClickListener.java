package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.call.TwelveKeyDialer;

/**
 * Consumes long clicks.
 */
public class SuppressLongClickListener implements View.OnLongClickListener {

    //~ Instance fields

    final TwelveKeyDialer dialer;

    //~ Constructors

    /**
     * Creates a new SuppressLongClickListener object.
     */
    public SuppressLongClickListener(TwelveKeyDialer tkd) {
        dialer = tkd;
    }

    //~ Methods

    @Override
    public boolean onLongClick(View view) {
        // Returning true marks the long click consumed, so no further long-click handling follows.
        return true;
    }
}
