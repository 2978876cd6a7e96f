/*
 * On a worker thread, hangs up the single current call by its call index if there is one; with no
 * call it does nothing.
 */
package unnamed;

import tj.tcell.client.android.phone.common.ui.call.InCallScreen;

public class CallRedialThread extends Thread {
	final InCallScreen screen;

	public CallRedialThread(InCallScreen inCallScreen) {
		this.screen = inCallScreen;
	}

	@Override
	public void run() {
		if (CallManager.getSingleCall() != null) {
			SipCall ringing = CallManager.getSingleCall();
			int oldCallIndex = ringing.getCallIndex();

			CallManager.hangupCall(oldCallIndex, null);
		}
	}
}
