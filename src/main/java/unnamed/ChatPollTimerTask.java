/*
 * Timer task that ends typing state. A one-to-one chat clears the buddy's composing flag and
 * broadcasts a typing stop, while a group chat marks its session inactive. The token argument is
 * unused.
 */
package unnamed;

import java.util.TimerTask;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

public class ChatPollTimerTask extends TimerTask {
	final IMActivity activity;
	private ChatPollTimerTask(IMActivity a) {
		activity = a;
	}
	public ChatPollTimerTask(IMActivity a, ChatTimerToken t) {
		this(a);
	}
	@Override
	public void run() {
		if (!activity.isGroupChat()) {
			IMActivity.getCurrentBuddy(activity).setComposing(false);
		
			ImManager.broadcastTypingStop(activity.contactId);
		} else {
			ChatSession s = (ChatSession) ImManager.sessions.get(
					activity.contactId);	
			s.setActive(false);
			
		}
	}

}
