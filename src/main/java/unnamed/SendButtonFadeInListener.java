package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

/**
 * End of the send button's fade-in: the button takes clicks only once it is fully shown.
 */
public class SendButtonFadeInListener extends AnimatorListenerAdapter {
	final IMActivity activity;
	public SendButtonFadeInListener(IMActivity a) {
		activity = a;
	}
	@Override
	public void onAnimationEnd(Animator animation) {
		activity.sendButton.setEnabled(true);
	}

}
