/*
 * Answers the current incoming SIP call on a worker thread. It takes the foreground call, or
 * adopts the single call as the foreground call when none is set. It then stops that call's
 * ringing and answers it only while it is still incoming. A null anywhere along this path ends
 * with an error toast posted to the UI thread and the screen closed.
 */
package unnamed;

import tj.tcell.client.android.phone.common.ui.call.InCallScreen;

public class CallAcceptThread extends Thread {
	final InCallScreen screen;

	public CallAcceptThread(InCallScreen inCallScreen) {
		this.screen = inCallScreen;
	}

	@Override
	public void run() {
		try {
			if (CallManager.foregroundCall != null) {
				SipCall incomingCall = CallManager.foregroundCall;
				CallManager.foregroundCall.setRinging(false);
				// Answering is skipped for a call in any state other than the two incoming ones.
				if ((incomingCall.getState() == CallState.INITIAL_INCOMING)
						|| (incomingCall.getState() == CallState.INCOMING)) {
					CallManager.answerCall(incomingCall.getCallIndex());
				}
			} else {
				// Storing the single call as the foreground call lets later readers of
				// foregroundCall see the call being answered.
				CallManager.foregroundCall = CallManager.getSingleCall();
				SipCall incomingCall = CallManager.foregroundCall;
				CallManager.foregroundCall.setRinging(false);
				if ((incomingCall.getState() == CallState.INITIAL_INCOMING)
						|| (incomingCall.getState() == CallState.INCOMING)) {
					CallManager.answerCall(incomingCall.getCallIndex());
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();

			// The toast goes through runOnUiThread because this code runs off the UI thread.
			this.screen.runOnUiThread(new AcceptErrorToast(this));
			this.screen.finish();
		}
	}
}
