/*
 * Holds the in-call twelve-key dialpad and the DTMF controller it is given; key events go through
 * the normal LinearLayout dispatch.
 */
package tj.tcell.client.android.phone.common.ui.call;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import unnamed.ViewIds;
import unnamed.DtmfController;

public class DTMFTwelveKeyDialerView extends LinearLayout {

    private DtmfController dtmfController;
    private View buttonGrid;

    public DTMFTwelveKeyDialerView(Context context) {
        super(context);
    }


    public DTMFTwelveKeyDialerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the DTMF controller and looks up the button grid.
     */
    public void setDtmfController(DtmfController dtmfControll) {
        this.dtmfController = dtmfControll;
        // The grid is looked up here, so this must be called after the layout is inflated, or
        // findViewById returns null.
        this.buttonGrid = findViewById(ViewIds.dialpad);

        if(buttonGrid instanceof ButtonGridLayout) {
            buttonGrid = (ButtonGridLayout) buttonGrid;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();

        if(dtmfController != null) {
       
        }
        return super.dispatchKeyEvent(event);
    }

    
}
