package unnamed;

import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;

import tj.tcell.client.android.phone.common.ui.call.TwelveKeyDialer;

/**
 * Keeps the soft keyboard away from the number field when it is touched.
 */
public class NumberInputTouchListener implements View.OnTouchListener {

    //~ Instance fields

    final TwelveKeyDialer dialer;

    //~ Constructors

    /**
     * Creates a new NumberInputTouchListener object.
     */
    public NumberInputTouchListener(TwelveKeyDialer tkd) {
        dialer = tkd;
    }

    //~ Methods

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // TYPE_NULL keeps the soft keyboard from opening for the field. Returning false still lets
        // the field handle the touch.
        TwelveKeyDialer.getNumberField(dialer).setInputType(InputType.TYPE_NULL);
        return false;
    }
}
