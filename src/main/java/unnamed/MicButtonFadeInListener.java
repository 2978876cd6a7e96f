package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

/**
 * End of the record button's fade-in: the hidden send button stops taking clicks.
 */
public class MicButtonFadeInListener extends AnimatorListenerAdapter {
	final IMActivity activity;
	public MicButtonFadeInListener(IMActivity a) {
		activity = a;
	}
	@Override
	public void onAnimationEnd(Animator animation) {
		activity.sendButton.setEnabled(false);
	}

}
