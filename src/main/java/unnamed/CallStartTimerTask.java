package unnamed;

import java.util.TimerTask;

/**
 * Timer task that resets the call start timer when it fires.
 */
class CallStartTimerTask extends TimerTask {
	@Override
	public void run() {
		// This runs on the Timer's thread, so the reset happens there.
		CallManager.logDebug("startCallStartTimerTask", "entered");
		CallManager.resetCallStartTimer();
	}
}
