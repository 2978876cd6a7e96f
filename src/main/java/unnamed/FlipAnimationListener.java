/*
 * Animator listener that hides one icon and shows the other when the animation ends.
 * ContactAdapter.animateFlip passes the checked icon as hiddenView and the unchecked icon as
 * shownView. Start, repeat and cancel do nothing.
 */
package unnamed;

import android.animation.Animator;
import android.view.View;
import android.widget.ImageView;

class FlipAnimationListener implements Animator.AnimatorListener {

	final ContactAdapter adapter;
	final ImageView hiddenView;
	final ImageView shownView;

	FlipAnimationListener(ContactAdapter adapter, ImageView hiddenView,
			ImageView shownView) {
		super();
		this.adapter = adapter;
		this.hiddenView = hiddenView;
		this.shownView = shownView;
	}

	public void onAnimationCancel(Animator animation) {

	}

	public void onAnimationEnd(Animator animation) {
		hiddenView.setVisibility(View.GONE);
		shownView.setVisibility(View.VISIBLE);
	}

	public void onAnimationRepeat(Animator animation) {

	}

	public void onAnimationStart(Animator animation) {

	}
}
