/*
 * When fired, stops ringing through the account store, then resets CallManager's PnRinging timer.
 */
package unnamed;

import java.util.TimerTask;

class PnRingingTimerTask extends TimerTask {
	@Override
	public void run() {
		CallManager.logDebug("startPnRingingTimerTask", "entered");
		
		AppConfig.accountStore.stopRinging();

		CallManager.resetPnRingingTimer();
	}
}
