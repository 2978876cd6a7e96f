package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import tj.tcell.client.android.phone.common.ui.call.TwelveKeyDialer;

/**
 * Hides the add-contact icon when its fade-out animation is finished.
 */
public class DialerFadeOutListener extends AnimatorListenerAdapter {

    //~ Instance fields

    final TwelveKeyDialer dialer;

    //-----------------------------------------------------------------------------
    //--- Constructors
    //-----------------------------------------------------------------------------
    /**
     * Creates a new DialerFadeOutListener object.
     */
    public DialerFadeOutListener(TwelveKeyDialer tkd) {
        dialer = tkd;
    }

    //~ Methods

    @Override
    public void onAnimationEnd(Animator animation) {
        // This runs only after the fade ends, so the icon stays visible while its alpha drops.
        // INVISIBLE keeps its layout space reserved.
        TwelveKeyDialer.getAddContactIcon(dialer).setVisibility(View.INVISIBLE);
    }
}
