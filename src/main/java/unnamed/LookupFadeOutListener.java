package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import tj.tcell.client.android.phone.common.ui.call.TwelveKeyDialer;

/**
 * Hides the add-contact icon when its fade-out animation is finished.
 */
class LookupFadeOutListener extends AnimatorListenerAdapter {

    //~ Instance fields

    final NumberLookupTask task;

    //-----------------------------------------------------------------------------
    //--- Constructors
    //-----------------------------------------------------------------------------
    /**
     * Creates a new LookupFadeOutListener object.
     */
    LookupFadeOutListener(NumberLookupTask task) {
        this.task = task;
    }

    //~ Methods

    @Override
    public void onAnimationEnd(Animator animation) {
        // This hides the icon once its fade to zero alpha ends. If a later lookup replaces the
        // listener with null first, this never runs and the icon stays shown.
        TwelveKeyDialer.getAddContactIcon(task.dialer).setVisibility(View.INVISIBLE);
    }
}
