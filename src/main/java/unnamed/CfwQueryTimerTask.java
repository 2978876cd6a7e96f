/*
 * When the timer fires, logs entry and resets CallManager's Cfw query timer.
 */
package unnamed;

import java.util.TimerTask;

class CfwQueryTimerTask extends TimerTask {
	@Override
	public void run() {
		CallManager.logDebug("startCfwQueryTimerTask", "entered");
		CallManager.resetCfwQueryTimer();
	}
}
