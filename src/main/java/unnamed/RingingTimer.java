/*
 * Countdown that hangs up the current single call when it expires; ticks do nothing, so only the
 * total duration matters.
 */
package unnamed;

import android.os.CountDownTimer;

public class RingingTimer extends CountDownTimer {

    private static final String tag = AppConfig.appName;

    public RingingTimer(long millisInFuture, long countDownInterval) {
	super(millisInFuture, countDownInterval);
    }

    @Override
    public void onFinish() {
	log("onFinish", "ringing timer expired, hanging up...");

	// hang up the call when ringing timed out
	if (CallManager.getSingleCall()!=null) {
	    CallManager.hangupCall(CallManager.getSingleCall().getCallIndex(),
		    null);
	}

    }

    @Override
    public void onTick(long millisUntilFinished) {

    }

    private static void log(String caller, String msg) {
    }

}
