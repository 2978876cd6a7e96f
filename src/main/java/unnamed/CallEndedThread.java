/*
 * Sets the call's state to CALL_ENDED through CallManager, by the call's index, on a separate
 * thread.
 */
package unnamed;

final class CallEndedThread extends Thread {
    final SipCall call;

    CallEndedThread(SipCall call) {
        this.call = call;
    }

    @Override
    public void run() {
        CallManager.setCallState(CallState.CALL_ENDED, call.getCallIndex());
    }
}
