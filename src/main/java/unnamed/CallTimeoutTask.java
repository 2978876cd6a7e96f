/*
 * When the timer fires, force-closes the call by its index unless the call has already ended or is
 * idle. It then removes the call's entry from CallManager.hangupTimers.
 */
package unnamed;

import java.util.TimerTask;

final class CallTimeoutTask extends TimerTask {
    final SipCall call;

    CallTimeoutTask(SipCall call) {
        this.call = call;
    }

    @Override
    public void run() {
        if ((call != null) && (call.getState() != CallState.CALL_ENDED) && (call.getState() != CallState.IDLE)) {
            CallManager.forceCloseCall(call.getCallIndex());

        }
        CallManager.hangupTimers.remove(call.getCallIndex());
    }
}
