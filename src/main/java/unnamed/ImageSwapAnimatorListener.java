/*
 * Swaps two images when an animation ends: fromImage is set to GONE so it leaves the layout, and
 * toImage is made visible. The start, repeat and cancel callbacks do nothing, so visibility
 * changes only in onAnimationEnd.
 */
package unnamed;

import android.animation.Animator;
import android.view.View;
import android.widget.ImageView;

class ImageSwapAnimatorListener implements Animator.AnimatorListener {

    final MessageListAdapter adapter;

    final ImageView fromImage;

    final ImageView toImage;

    ImageSwapAnimatorListener(MessageListAdapter adapter, ImageView imageview, ImageView imageview1) {
        this.adapter = adapter;
        fromImage = imageview;
        toImage = imageview1;
    }

    @Override
    public void onAnimationStart(Animator animator) {
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        fromImage.setVisibility(View.GONE);
        toImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }
}
