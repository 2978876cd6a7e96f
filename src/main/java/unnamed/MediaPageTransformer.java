package unnamed;

import android.support.v4.view.ViewPager;
import android.view.View;

import tj.tcell.client.android.phone.common.ui.messaging.im.ShowMediaActivity;

/**
 * Page change effect of the media viewer, the same as the forwarding screen's: the page leaving to
 * the left slides away, while the page coming from the right stays in place, fading in and growing
 * from 75%.
 */
public class MediaPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.75f;

    final ShowMediaActivity activity;

    public MediaPageTransformer(ShowMediaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void transformPage(View page, float position) {
        int width = page.getWidth();
        if (position < -1) {
            page.setAlpha(0);
        } else if (position <= 0) {
            page.setAlpha(1);
            page.setTranslationX(0);
            page.setScaleX(1);
            page.setScaleY(1);
        } else if (position <= 1) {
            page.setAlpha(1 - position);
            page.setTranslationX(width * -position);
            float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
            page.setScaleX(scale);
            page.setScaleY(scale);
        } else {
            page.setAlpha(0);
        }
    }
}
