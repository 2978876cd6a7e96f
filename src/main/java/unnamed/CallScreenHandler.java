/*
 * Runs deferred in-call screen work on the handler's thread. Message codes 108, 111, 113 and 122
 * map to cleanup, menu dismissal, overlay display and touch UI refresh, and other codes are
 * ignored.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import tj.tcell.client.android.phone.common.ui.call.InCallScreen;

public class CallScreenHandler extends Handler {
	final InCallScreen screen;

	public CallScreenHandler(InCallScreen inCallScreen) {
		this.screen = inCallScreen;
	}

	@Override
	public void handleMessage(Message message) {
		// Messages that arrive after the screen is destroyed are dropped, so none of these actions
		// touch a dead activity.
		if (InCallScreen.isDestroyed(this.screen))
			return;

		switch (message.what) {
		case 108:
			InCallScreen.runDelayedCleanup(this.screen);
			break;

		case 111:
			this.screen.dismissMenu(true);
			break;

		case 113:
			InCallScreen.showOverlay(this.screen);
			break;

		case 122:
			InCallScreen.refreshTouchUi(this.screen);
			break;
		}
	}
}
