package unnamed;

import android.content.Context;
import android.content.Intent;

import java.util.Arrays;

/**
 * Keeps the state of the calls and tells the in-call screens about it through broadcasts:
 * actionInCallScreenOpen (with the "callId" extra) brings the in-call screen up for a call,
 * actionInCallScreenUpdateCallState asks it to refresh, and actionCallIdle tells the dialer
 * that a call has ended. It keeps the call manager's foreground and background calls, rings while
 * an incoming call is INCOMING, and brings the in-call screen up when a call starts.
 */
public class CallStateManager {

	public static final String actionInCallScreenOpen = AppConfig.appTitle + "_INCALL_SCREEN_OPEN_ACTION";
	public static final String actionInCallScreenUpdateCallState = AppConfig.appTitle + "_INCALL_SCREEN_UPDATE_CALL_STATE_ACTION";
	public static final String actionCallIdle = AppConfig.appTitle + "_CALL_IDLE_ACTION";

	/** The call whose state changed last. */
	public static SipCall currentCall;

	/**
	 * Sets the state of the call with this index and tells the in-call screens. Unknown indexes
	 * are ignored.
	 */
	public static synchronized void setCallState(CallState state, int callIndex) {
		SipCall call = (SipCall) CallManager.callIdCallTable.get(callIndex);
		// The in-call screen sets its ended call IDLE after it has cleared it from the table: the
		// call is back there until the screen's refresh removes it and takes a held call back.
		if (call == null && state == CallState.IDLE && currentCall != null && currentCall.getCallIndex() == callIndex) {
			CallManager.putCall(callIndex, call = currentCall);
		}
		if (call == null) {
			return;
		}
		if (call.getState() != state) {
			call.setPreviousState(call.getState());
		}
		// An incoming call rings (with the caller's ringtone) while it is INCOMING; the ringer
		// stops before the call shows its next state.
		if (AppConfig.accountStore != null && call.getDirection() == CallDirection.INCOMING) {
			if (state == CallState.INCOMING) {
				AppConfig.accountStore.startRinging(call.getIncomingNumber());
			} else if (call.getPreviousState() == CallState.INCOMING) {
				AppConfig.accountStore.stopRinging();
			}
		}
		call.setState(state);
		currentCall = call;
		// Each change picks the foreground and background calls again (the last call stays the
		// foreground call after it has ended, until another call takes its place).
		CallManager.setForegroundBackgroundCall(call);
		// The first final state of a call (not of a call forwarding code call) writes it to the history.
		if (!call.isEnded() && !isForwardingCodeCall(call) && (state == CallState.CALL_ENDED
				|| state == CallState.CALL_CANCELLED || state == CallState.CALLED_PARTY_BUSY
				|| state == CallState.INCOMING_CALL_DECLINED
				|| (state == CallState.IDLE && call.getDirection() == CallDirection.INCOMING))) {
			call.setEnded(true);
			CallHistoryManager.addCall(call);
		}

		Intent intent = new Intent(actionInCallScreenUpdateCallState);
		intent.putExtra("callId", callIndex);
		sendBroadcast(intent);
		if (state == CallState.IDLE) {
			sendBroadcast(new Intent(actionCallIdle));
		}
		// A call that starts (dialled, or ringing here) brings the in-call screen up; a call forwarding
		// code call (local hold, placed by the settings tab and the forwarding screen) does not.
		if ((state == CallState.OUTGOING && !isForwardingCodeCall(call)) || state == CallState.INCOMING) {
			moveToTop(callIndex);
		}
	}

	/** A local-hold call to one of the call forwarding codes, as the settings tab and the forwarding screen place. */
	private static boolean isForwardingCodeCall(SipCall call) {
		return call.isLocalHold() && Arrays.asList(CallManager.localCfwQueryCode, CallManager.localCfwActivateCode,
				CallManager.localCfwDeactivateCode, CallManager.remoteCfwQueryCode, CallManager.remoteCfwActivateCode,
				CallManager.remoteCfwDeactivateCode).contains(call.getDialedNumber());
	}

	/**
	 * Brings the in-call screen up for this call.
	 */
	public static void updateScreen(SipCall call) {
		updateScreen(call == null ? -1 : call.getCallIndex());
	}

	/**
	 * Brings the in-call screen up for the call with this index (-1 for no particular call).
	 */
	public static void updateScreen(int callId) {
		Intent intent = new Intent(actionInCallScreenOpen);
		intent.putExtra("callId", callId);
		sendBroadcast(intent);
	}

	/**
	 * Starts the in-call screen of this call on top of the task.
	 */
	public static void moveToTop(int callId) {
		Context context = AppConfig.context;
		if (context == null) {
			return;
		}
		Intent intent = new Intent(context.getPackageName() + ".action.INCALL");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("callId", callId);
		if (intent.resolveActivity(context.getPackageManager()) != null) {
			context.startActivity(intent);
		}
	}

	public static void moveToTop(SipCall call) {
		moveToTop(call == null ? -1 : call.getCallIndex());
	}

	private static void sendBroadcast(Intent intent) {
		if (AppConfig.context != null) {
			AppConfig.context.sendBroadcast(intent);
		}
	}
}
