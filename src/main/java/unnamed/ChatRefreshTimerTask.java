/*
 * Timer task that has the activity cancel its composing timer when it fires. The token argument is
 * not used.
 */
package unnamed;

import java.util.TimerTask;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

public class ChatRefreshTimerTask extends TimerTask {
	final IMActivity activity;
	private ChatRefreshTimerTask(IMActivity a) {
		activity = a;
	}
	public ChatRefreshTimerTask(IMActivity a, ChatTimerToken t) {
		this(a);
	}
	@Override
	public void run() {
		IMActivity.cancelComposingTimerOf(activity);
	}

}
