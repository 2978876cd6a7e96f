/*
 * Runnable that scrolls the message list back to the saved row, placing that row scrollOffset
 * pixels below the list's top.
 */
package unnamed;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

public class ChatScrollRestorer implements Runnable {
	final IMActivity activity;
	public ChatScrollRestorer(IMActivity a) {
		activity = a;
	}
	@Override
	public void run() {
		activity.messageList.setSelectionFromTop(activity.scrollPosition,
				activity.scrollOffset);
		
	}

}
