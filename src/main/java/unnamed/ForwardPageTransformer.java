package unnamed;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page change effect of the forwarding screen and the media viewer: the page that leaves to the
 * left slides away as usual, while the page coming from the right stays in place, fading in and
 * growing from 75%.
 * The pager draws in reverse order, so the leaving page stays above it.
 */
public class ForwardPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.75f;

    public ForwardPageTransformer(Activity activity) {
    }

    @Override
    public void transformPage(View page, float position) {
        int width = page.getWidth();
        if (position < -1) {
            // far off to the left
            page.setAlpha(0);
        } else if (position <= 0) {
            // the current page, or the one leaving to the left
            page.setAlpha(1);
            page.setTranslationX(0);
            page.setScaleX(1);
            page.setScaleY(1);
        } else if (position <= 1) {
            // the page coming from the right: held in place, faded and scaled by its distance
            page.setAlpha(1 - position);
            page.setTranslationX(width * -position);
            float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
            page.setScaleX(scale);
            page.setScaleY(scale);
        } else {
            // far off to the right
            page.setAlpha(0);
        }
    }
}
