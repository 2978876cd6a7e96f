package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import tj.tcell.client.android.phone.common.ui.call.TwelveKeyDialer;

/**
 * Hides the dialer's bar view when its animation is finished.
 */
public class DialerHideAnimationListener extends AnimatorListenerAdapter {

    //~ Instance fields

    final TwelveKeyDialer dialer;

    //~ Constructors

    /**
     * Creates a new DialerHideAnimationListener object.
     */
    public DialerHideAnimationListener(TwelveKeyDialer tkd) {
        dialer = tkd;
    }

    //~ Methods

    @Override
    public void onAnimationEnd(Animator animation) {
        // INVISIBLE rather than GONE keeps the bar's space in the layout, so nothing shifts when
        // the animation ends.
        TwelveKeyDialer.getActionBar(dialer).setVisibility(View.INVISIBLE);
    }
}
