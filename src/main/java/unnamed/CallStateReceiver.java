/*
 * Reacts to broadcast call and buddy events for one in-call screen. Open intents are routed to the
 * screen, and call-update intents first replace the screen's intent. Call state changes and buddy
 * list, avatar, profile, status and subscriber-list events all trigger a screen refresh. The
 * off-hook action and any unmatched action cause no change.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tj.tcell.client.android.phone.common.ui.call.InCallScreen;

public class CallStateReceiver extends BroadcastReceiver {
	final InCallScreen screen;

	public CallStateReceiver(InCallScreen screen) {
		this.screen = screen;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String intentAction = intent.getAction();
		// Every action is logged, including those that are later ignored.
		InCallScreen.logEvent("onReceive",
				"entered. intentAction: " + intentAction);

		// Off-hook broadcasts return early, leaving the screen untouched.
		if (intentAction.equals(CallManager.phoneOffhookAction)) {
			return;
		} else if (intentAction.equals(CallStateManager.actionInCallScreenOpen)) {
			InCallScreen.routeIntent(screen, intent);
		} else if (intentAction
				.equals(CallStateManager.actionInCallScreenUpdateCallState)) {
			InCallScreen.refreshScreen(screen);
		} else if (intentAction.equals(CallManager.inCallScreenUpdateAction)) {
			// Setting the broadcast as the screen's intent before refreshing lets the refresh read
			// this update through getIntent.
			screen.setIntent(intent);
			InCallScreen.refreshScreen(screen);
		} else if (intentAction
				.equals(BuddyManager.BUDDY_LIST_DOWNLOADED_ACTION)) {
			InCallScreen.refreshScreen(screen);
		} else if (intentAction
				.equals(ImActionNames.buddyAvatarsDownloadedAction)) {
			InCallScreen.refreshScreen(screen);
		} else if (intentAction
				.equals(BuddyManager.BUDDY_PROFILE_AND_AVATAR_RECEIVED_ACTION)) {
			InCallScreen.refreshScreen(screen);
		} else if (intentAction
				.equals(BuddyManager.BUDDY_STATUS_CHANGED_ACTION)) {
			InCallScreen.refreshScreen(screen);
		} else if (intentAction
				.equals(BuddyManager.SUBSCRIBER_LIST_DOWNLOADED_ACTION)) {
			InCallScreen.refreshScreen(screen);
		}
	}
}
