package unnamed;

import android.view.View;
import android.view.animation.Animation;
import tj.tcell.client.android.phone.common.ui.userprofile.UserProfileActivity;

/**
 * End of the collapse animation of the settings panel: hides the panel and swaps the save button
 * for the edit button.
 */
public class CollapseAnimationListener implements Animation.AnimationListener {
	final UserProfileActivity activity;
	final View view;

	public CollapseAnimationListener(UserProfileActivity activity, View view) {
		this.activity = activity;
		this.view = view;
	}

	public void onAnimationStart(Animation animation) {
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationEnd(Animation animation) {
		view.setVisibility(View.GONE);
		UserProfileActivity.getSaveButton(activity).setVisibility(View.GONE);
		UserProfileActivity.getEditButton(activity).setVisibility(View.VISIBLE);
	}
}
