/*
 * Animator listener that sets ShowMediaActivity's bottom bar to GONE only when its animation ends,
 * so the bar stays visible while it animates and then stops taking layout space.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import tj.tcell.client.android.phone.common.ui.messaging.im.ShowMediaActivity;

public class HideAfterAnimationListener extends AnimatorListenerAdapter{
	final ShowMediaActivity activity;

	public HideAfterAnimationListener(ShowMediaActivity activity){
		this.activity = activity;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		ShowMediaActivity.getBottomBar(activity).setVisibility(View.GONE);
	}
}
