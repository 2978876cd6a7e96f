/*
 * Places and receives SIP calls through the pjsua stack and turns its callbacks into application
 * call states. Outgoing requests pass through placeOutgoingCall or callFeatureNumber into
 * makeSipCall, which files the new call under key -1 in callIdCallTable. The first
 * onCallStateChange then moves it to its real call id. onCallStateChange and
 * onCallMediaStateChange route invite and media states to small handlers, and every state change
 * goes through setCallState to CallStateManager. The call table, the foreground and background
 * calls, the timers and the flags are all static and shared. reset must run before hangupCall or
 * onCallStateChange, because only reset creates hangupTimers.
 */
package unnamed;

import tj.tcell.client.android.phone.chigap.R;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Timer;

import org.pjsip.pjsua.SWIGTYPE_p_pjmedia_stream;
import org.pjsip.pjsua.pj_str_t;
import org.pjsip.pjsua.pjsip_event;
import org.pjsip.pjsua.pjsip_generic_string_hdr;
import org.pjsip.pjsua.pjsip_inv_state;
import org.pjsip.pjsua.pjsip_method;
import org.pjsip.pjsua.pjsip_method_e;
import org.pjsip.pjsua.pjsip_msg;
import org.pjsip.pjsua.pjsip_msg_body;
import org.pjsip.pjsua.pjsip_role_e;
import org.pjsip.pjsua.pjsip_rx_data;
import org.pjsip.pjsua.pjsip_transaction;
import org.pjsip.pjsua.pjsip_tsx_state_e;
import org.pjsip.pjsua.pjsip_tx_data;
import org.pjsip.pjsua.pjsua;
import org.pjsip.pjsua.pjsuaConstants;
import org.pjsip.pjsua.pjsua_call_info;
import org.pjsip.pjsua.pjsua_call_media_info;
import org.pjsip.pjsua.pjsua_call_media_status;
import org.pjsip.pjsua.pjsua_call_setting;
import org.pjsip.pjsua.pjsua_call_vid_strm_op;
import org.pjsip.pjsua.pjsua_msg_data;

/**
 * Every member is static, so the whole process shares one set of call state.
 */
public class CallManager {
	/**
	 * Scheduled for five minutes by startCfwQueryTimer and cleared by resetCfwQueryTimer.
	 */
	public static Timer cfwQueryTimer;
	/**
	 * Non-null for two seconds after placeOutgoingCall starts a call; while it is set, further
	 * placeOutgoingCall requests return false.
	 */
	public static Timer callStartTimer;
	/**
	 * Five-second timer; onIncomingCall resets it as soon as an incoming INVITE arrives.
	 */
	public static Timer pnRingingTimer;
	/**
	 * Ringing timeout of the most recent outgoing call; makeSipCall cancels any earlier one before
	 * it starts a new one.
	 */
	private static RingingTimer callTimeoutTimer;
	/**
	 * The call that callTimeoutTimer belongs to. On DISCONNECTED the timer is cancelled only when
	 * it belongs to that call.
	 */
	private static SipCall callTimeoutCall;
	/**
	 * Maps a call id to the four-second Timer that hangupCall started; while an entry exists,
	 * hangupCall returns true without sending anything. Null until reset runs.
	 */
	static SparseArray hangupTimers;

	public static boolean mediaFlag = false;
	/**
	 * While true, onCallStateChange hangs up any call whose state is not DISCONNECTED;
	 * makeSipCall, onIncomingCall and every disconnect clear it.
	 */
	public static boolean sipCallPending = false;

	/**
	 * Set when an unstarted incoming call is rejected; handleRefusedCall skips its no-answer path
	 * while it is true.
	 */
	public static boolean callInProgress = false;
	/**
	 * While true, placeOutgoingCall broadcasts gsmCallActiveAction and refuses, onIncomingCall
	 * rejects with 486, and hangupCall broadcasts phoneOffhookAction.
	 */
	public static boolean dataConnectionBlocked = false;
	public static boolean ringingFlag = false;
	public static boolean hasOutgoingFlag = false;
	public static boolean hasIncomingFlag = false;
	public static boolean hasActiveCallFlag = false;
	/**
	 * Native media stream handle and camera ids of the media stream screen, kept while it is
	 * recreated (saved in its onPause, read back while the stream runs).
	 */
	public static int savedNativeHandle;
	public static int savedCurrentCamId = -1;
	public static int savedFrontCamId = -1;
	public static int savedBackCamId = -1;

	/**
	 * Set by callFeatureNumber and placeOutgoingCall; the broadcasts in this class are sent
	 * through AppConfig.context instead.
	 */
	public static Context appContext;
	public static CallForwardAction callListener;

	/**
	 * Each broadcast action carries AppConfig.appTitle as a prefix, so receivers match only names
	 * built from the same title.
	 */
	public static final String callActionPreventOver3G = AppConfig.appTitle + "_PREVENT_CALLS_OVER_THREE_G_ACTION";
	public static final String callActionPreventGprs = AppConfig.appTitle + "_PREVENT_CALLS_OVER_GPRS_EDGE_ACTION";
	public static final String phoneOffhookAction = AppConfig.appTitle + "_PHONE_OFFHOOK_ACTION";
	public static final String gsmCallActiveAction = AppConfig.appTitle + "_GSM_CALL_ACTIVE_ACTION";
	public static final String inCallScreenUpdateAction = AppConfig.appTitle + "_INCALL_SCREEN_UPDATE_ACTION";
	/**
	 * Boolean extra key that sendBroadcastWithFlag puts on its intent.
	 */
	public static final String fromIncomingCallKey = AppConfig.appTitle + "_fromIncomingCallKey";

	public static final String cfwInviteErrorAction = AppConfig.appTitle + "_CFW_INVITE_ERROR_ACTION";
	/**
	 * Templates filled in by refreshServiceCodes: SC becomes a service code and SN the forwarding
	 * number. With code "12" and number "5551234" they give "*#12#", "**12*5551234#" and "##12#".
	 */
	public static String cfwQueryCode = "*#SC#";
	public static String cfwActivateCode = "**SC*SN#";
	public static String cfwDeactivateCode = "##SC#";

	private static final String LOG_TAG = AppConfig.appName;

	/**
	 * String forms of the call ids of feature calls, meaning calls with local hold set;
	 * onStreamDestroyed removes an id and skips statistics for it.
	 */
	public static Set sipCallIds = new HashSet();
	/**
	 * foregroundCall and backgroundCall are chosen by setForegroundBackgroundCall; getSingleCall
	 * falls back to foregroundCall.
	 */
	public static SipCall foregroundCall;
	public static SipCall backgroundCall;
	public static SipCall heldCall;
	/** The last call that ended, kept until a screen shows its result. */
	public static SipCall pendingSession;

	/**
	 * Cleared when a pending call is hung up in onCallStateChange.
	 */
	public static boolean sipCallActive = false;
	public static boolean cfwEnabled = false;
	
	/**
	 * The local codes come from AppConfig.hlrForwardingCode and the remote ones from
	 * hlrUncondForwardingCode. Each stays null until refreshServiceCodes runs with that code
	 * non-empty.
	 */
	public static String localCfwDeactivateCode;
	public static String localCfwActivateCode;
	public static String localCfwQueryCode;
	public static String remoteCfwQueryCode;
	public static String remoteCfwActivateCode;
	public static String remoteCfwDeactivateCode;
	
	/**
	 * Maps a boxed call id to its SipCall. Key -1 holds an outgoing call whose pjsua id is not
	 * known yet. Hashtable synchronizes each single operation, but not a scan followed by an
	 * update.
	 */
	public static Hashtable callIdCallTable = new Hashtable();
	public static Hashtable callStateTable = new Hashtable();


	/**
	 * Swaps in a new call table and a new hangupTimers instead of clearing them. Timers in the old
	 * array are not cancelled, and code holding the old table no longer sees changes.
	 */
	public static synchronized void reset() {
		foregroundCall = null;
		backgroundCall = null;
		hangupTimers = new SparseArray();
		callIdCallTable = new Hashtable();
	}

	/**
	 * Each block runs only when its service code is non-empty, so an empty code leaves the earlier
	 * values in place. replaceAll reads "$" and "\" in the replacement as special, so such
	 * characters in a code or number are not copied literally.
	 */
	public static void refreshServiceCodes() {
		
		if (!TextUtils.isEmpty(AppConfig.hlrForwardingCode)) {
			CallManager.localCfwQueryCode = CallManager.cfwQueryCode.replaceAll("SC", AppConfig.hlrForwardingCode);
			CallManager.localCfwActivateCode = CallManager.cfwActivateCode.replaceAll("SC", AppConfig.hlrForwardingCode);
			// Without a forwarding number the activate code keeps the literal "SN".
			if (!TextUtils.isEmpty(AppConfig.hlrForwardingNumber)) {
				CallManager.localCfwActivateCode = CallManager.localCfwActivateCode.replaceAll("SN", AppConfig.hlrForwardingNumber);
			}
			CallManager.localCfwDeactivateCode = CallManager.cfwDeactivateCode.replaceAll("SC", AppConfig.hlrForwardingCode);
		}
		if (!TextUtils.isEmpty(AppConfig.hlrUncondForwardingCode)) {
			CallManager.remoteCfwQueryCode = CallManager.cfwQueryCode.replaceAll("SC", AppConfig.hlrUncondForwardingCode);
			CallManager.remoteCfwActivateCode = CallManager.cfwActivateCode.replaceAll("SC", AppConfig.hlrUncondForwardingCode);
			if (!TextUtils.isEmpty(AppConfig.hlrForwardingNumber)) {
				CallManager.remoteCfwActivateCode = CallManager.remoteCfwActivateCode.replaceAll("SN", AppConfig.hlrForwardingNumber);
			}
			CallManager.remoteCfwDeactivateCode = CallManager.cfwDeactivateCode.replaceAll("SC", AppConfig.hlrUncondForwardingCode);
		}
	}

	/**
	 * Removes characters in this order. "tel:%2B1 (555) 123-4567" loses "tel:" and "-", turns
	 * "%2B" into "+", then drops spaces and parentheses, giving "+15551234567". A null number
	 * throws NullPointerException.
	 */
	public static String normalizeNumber(String number) {
		number = number.replaceAll("tel:", "");
		number = number.replaceAll("-", "");
		number = number.replaceAll("%2B", "+");
		number = number.replaceAll(" ", "");
		number = number.replaceAll("%20", "");
		number = number.replaceAll("\\(", "");
		number = number.replaceAll("\\)", "");
		return number;
	}

	/**
	 * Audio-only call; the isFreeCall flag picks the FREE or MOBILE network type in
	 * placeOutgoingCall.
	 */
	public static boolean makeCall(String number, Context context, boolean isFreeCall) {
		return placeOutgoingCall(number, context, false, isFreeCall);
	}

	/**
	 * Goes through callFeatureNumber, which skips normalization, the data-network checks and the
	 * start timer.
	 */
	public static boolean placeCall(String number, Context context) {
		return callFeatureNumber(number, context, false);
	}

	/**
	 * Dials a feature number as a local-hold call. Such a call is connected on CONNECTING and
	 * added to sipCallIds. On disconnect without media and without status 200, it is hung up and
	 * cfwInviteErrorAction is broadcast. isGsmCall is not read.
	 */
	public static boolean callFeatureNumber(String number, Context context, boolean isGsmCall) {
		logDebug("callFeatureNumber", "target: " + number);

		if (!StackManager.isStarted()) {
			return false;
		}

		appContext = context;

		// An existing call is hung up first only when getSingleCall finds one: a table of exactly
		// one entry, or a non-null foregroundCall.
		if (pjsua.call_get_count() > 0) {
			logDebug("callNumber", "hangup previous call first!");
			if (getSingleCall() != null) {
				hangupCall(getSingleCall().getCallIndex(), null);
			}
		}
		SipCall sipCall = new SipCall(number, CallDirection.OUTGOING);
		sipCall.setState(CallState.IDLE);
		sipCall.setDisplayName(null);
		// Local hold marks this as a feature call for makeSipCall and for the CONNECTING,
		// CONFIRMED and DISCONNECTED branches of onCallStateChange.
		sipCall.setLocalHold(true);
		return makeSipCall(sipCall);
	}

	/**
	 * Checks run in order: stack started, data-network rule, blocked data connection, then the
	 * two-second start timer. Any failed check returns false before audio focus is requested.
	 */
	public static boolean placeOutgoingCall(String number, Context context, boolean isVideoCall, boolean isFreeCall) {

		if (!StackManager.isStarted() || !checkCallCanProceed()) {
			return false;
		}

		if(dataConnectionBlocked) {
			sendBroadcastAction(gsmCallActiveAction);
			return false;
		}

		// a call was started moments ago; ignore repeated requests
		if(callStartTimer != null) {
			return false;
		}

		// The timer starts before dialing and is not reset when makeSipCall fails, so a retry
		// within two seconds is refused as well.
		startCallStartTimer();
		// Focus is released here only when dialing fails; after a successful dial it is released
		// in the DISCONNECTED branch of onCallStateChange.
		CallAudioManager.requestFocus();
		
		logDebug("callNumber", "entered");

		appContext = context;

		if (pjsua.call_get_count() > 0) {
			logDebug("callNumber", "hangup previous call first!");
			if (getSingleCall() != null) {
				hangupCall(getSingleCall().getCallIndex(), null);
			}
		}

		// Only this path normalizes the number; callFeatureNumber passes it through unchanged.
		number = normalizeNumber(number);

		SipCall sipCall = new SipCall(number, CallDirection.OUTGOING);
		sipCall.setState(CallState.IDLE);
		if (isVideoCall) {
			sipCall.setVideoCall(true);
		}
		sipCall.setDisplayName(null);
		sipCall.setNetworkType(isFreeCall ? CallNetworkType.FREE : CallNetworkType.MOBILE);

		boolean callPlaced = makeSipCall(sipCall);
		if (!callPlaced) {
			CallAudioManager.abandonFocus();
		}
		return callPlaced;
	}

	public static void startCallStartTimer(){
		logDebug("startCallStartTimer", "entered");
		resetCallStartTimer();
		callStartTimer = new Timer();
		callStartTimer.schedule(new CallStartTimerTask(), 2000);
	}

	public static void resetCallStartTimer(){
		logDebug("resetCallStartTimer", "entered");
		if(callStartTimer != null){
			callStartTimer.cancel();
			callStartTimer = null;
		}
	}

	public static void startCfwQueryTimer(){
		logDebug("startCfwQueryTimer", "entered");
		resetCfwQueryTimer();
		cfwQueryTimer = new Timer();
		cfwQueryTimer.schedule(new CfwQueryTimerTask(), 5*60*1000);
	}

	public static void resetCfwQueryTimer(){
		logDebug("resetCfwQueryTimer", "entered");
		if(cfwQueryTimer != null){
			cfwQueryTimer.cancel();
			cfwQueryTimer = null;
		}
	}

	public static void startPnRingingTimer(){
		logDebug("startPnRingingTimer", "entered");
		resetPnRingingTimer();
		pnRingingTimer = new Timer();
		pnRingingTimer.schedule(new PnRingingTimerTask(), 5*1000);
	}

	public static void resetPnRingingTimer(){
		logDebug("resetPnRingingTimer", "entered");
		if(pnRingingTimer != null){
			pnRingingTimer.cancel();
			pnRingingTimer = null;
		}
	}

	public static void addVideoStream(SipCall sipCall){
		sipCall.setVideoCall(true);
		sipCall.setMediaActive(true);
		pjsua_call_vid_strm_op op = pjsua_call_vid_strm_op.PJSUA_CALL_VID_STRM_ADD;
		pjsua.call_set_vid_strm(sipCall.getCallIndex(),op,null);
	}

	/**
	 * Synchronized so that two callers cannot both use the single -1 placeholder at once. Returns
	 * false for an empty number, a URL that pjsua rejects, or a call_make_call status that differs
	 * from pjsuaConstants.g.
	 */
	public synchronized static boolean makeSipCall(SipCall sipCall) {
		boolean callCanProceed = true;
		int status = 0;
		String number = sipCall.getDialedNumber();
		String domain;
		// defaultContactDomain wins over defaultDomainPrimary whenever it is non-empty.
		if (!TextUtils.isEmpty(AppConfig.defaultContactDomain)) {
			domain = AppConfig.defaultContactDomain;
		} else {
			domain = AppConfig.defaultDomainPrimary;
		}
		String sipUrl = "";

		if ((number != null)  && !TextUtils.isEmpty(number)) {

			// Text already holding "<sip:" is used as is. Otherwise "5551234" becomes
			// "<sip:5551234@domain>", preferring defaultContactDomain, and "5551234@host" (a buddy's
			// address) "<sip:5551234@host>".
			if (!number.contains("<sip:")) {
				sipUrl = "<sip:" + number + (number.contains("@") ? "" : "@" + domain) + ">";
			} else {
				sipUrl = number;
			}

			logDebug("call", "sipUrl: " + sipUrl);

			// verify_sip_url returns 0 for a well-formed SIP URL, so any other value counts as
			// invalid.
			if (pjsua.verify_sip_url(sipUrl) == 0) {
				// Cleared before dialing so that the new call's first state change is not taken
				// for a pending call and hung up at once.
				sipCallPending = false;
				pj_str_t pjUrl = pjsua.pj_str_copy(sipUrl);

				int acc_id	   = pjsua.acc_get_default();
				int[] call_id = new int[1];
				int call_status = -1;

				// the call id is not known yet; it is re-keyed on the first state change
				putCall(-1, sipCall);

				// The upper-cased Language setting is sent as an Accept-Language header on the
				// INVITE.
				String owLanguage = SettingsManager.getStringUpper("Language");
				pjsua_call_setting call_prm = new pjsua_call_setting();
				call_prm.c(1L);
				call_prm.d(0L);
				call_prm.a(0L);
				call_prm.b(0L);
				pjsua_msg_data msg_data = new pjsua_msg_data();
				pjsua.msg_data_init(msg_data);
				// keeps the header referenced until the INVITE has been sent
				Object languageHeader = Utils.addCustomHeader(msg_data, "Accept-Language", owLanguage);

				status = pjsua.call_make_call(acc_id		, pjUrl, call_prm, null, msg_data, call_id);

				languageHeader = null;

				// Feature calls are listed so that onStreamDestroyed leaves them out of the audio
				// byte statistics.
				if (sipCall != null && sipCall.isLocalHold()) {
					sipCallIds.add(String.valueOf(sipCall.getCallIndex()));
				} 

				call_status = status;
				// On failure the -1 placeholder is removed. Otherwise the next state change of any
				// call would be re-keyed onto this call that failed.
				if (call_status != pjsuaConstants.g) {
					removeCall(-1);
					logError(LOG_TAG, "Error in pjsua.call_make_call() with error code: " + call_status);
					if (pjsua.call_get_count() > 0) {
						logDebug("call", "hangup previous call first!");
						if (getSingleCall() != null) {
							hangupCall(getSingleCall().getCallIndex(), null);
						}
					}
					return false;
				} else {
					// Stays false until the CONFIRMED branch of onCallStateChange sets it.
					sipCall.setStarted(false);

					if (callTimeoutTimer != null) {
						callTimeoutTimer.cancel();
					}
					// ringingTimeout is read in seconds, so "45" gives 45000 ms, and 1000L is the
					// second argument. A non-numeric value makes Integer.parseInt throw after the
					// call has already been placed.
					callTimeoutTimer = new RingingTimer(Integer.parseInt(AppConfig.ringingTimeout) * 1000, 1000L);
					callTimeoutCall = sipCall;
					callTimeoutTimer.start();
				}

			} else {
				callCanProceed = false;
				logError(LOG_TAG, "Not a valid sip url: " + number);
			}
		} else {
			callCanProceed = false;
		}
		return callCanProceed;
	}

	/**
	 * Answers with 200; a failed status is only logged and the call keeps its current state.
	 */
	public static void answerCall(int callId) {
		logDebug("answerIncomingCall", "entered");
		int status = pjsua.call_answer(callId, 200L, null, null);
		if(status != pjsuaConstants.g){
			logError(LOG_TAG, "Error in pjsua.call_answer() with error code: " + status);
		}
	}

	private static void sendBroadcastAction(String action){
		Intent broadcastIntent = new Intent(action);
		AppConfig.context.sendBroadcast(broadcastIntent);
	}

	private static void sendBroadcastWithFlag(String action, boolean flag) {
		Intent broadcastIntent = new Intent(action);
		broadcastIntent.putExtra(fromIncomingCallKey, flag);
		AppConfig.context.sendBroadcast(broadcastIntent);
	}

	/**
	 * Does nothing for unknown ids or for calls already in CALL_ENDED, so a repeat after the end
	 * state has no effect.
	 */
	public static void forceCloseCall(int callId) {
		SipCall call = (SipCall) callIdCallTable.get(callId);
		if (call != null && call.getState() != CallState.CALL_ENDED) {
			logDebug("forceCloseCall", "callId: " + callId);
			pjsua.d(callId);			
		}
	}

	/**
	 * Returns false for an unknown call or one that pjsua reports through pjsua.i. Returns true
	 * when a hangup is already pending, when the hangup succeeds, or when its status is 70015 or
	 * no calls remain after force-closing. Returns false if other calls still exist.
	 */
	public static boolean hangupCall(int callId, String reason) {
		SipCall sipCall = (SipCall) callIdCallTable.get(callId);

		if (sipCall == null) {
			return false;
		}

		int call_status = 0;

		// nothing to hang up while the invite session is still idle
		if (pjsua.call_is_active(callId) == pjsua.i) {
			return false;
		}

		if(dataConnectionBlocked){
			sendBroadcastAction(phoneOffhookAction);
		}

		// Reads the static array created by reset; a null array throws here.
		SparseArray hangupTimers = CallManager.hangupTimers;
		Timer hangupTimer = (Timer) hangupTimers.get(callId);
		// A second request for the same call within the pending window returns at once and sends
		// no second hangup. The entry is removed in onCallStateChange.
		if(hangupTimer != null) {
			return true; 
		} else {
			Timer timer = new Timer();
			// CallTimeoutTask runs for this call after 4000 ms unless DISCONNECTED cancels it
			// first.
			timer.schedule(new CallTimeoutTask(sipCall), 1000 * 4);
			hangupTimers.append(callId, timer);
		}

		// An unanswered incoming call is refused with 486 Busy Here. Started incoming calls and
		// every outgoing call pass code 0, which leaves the choice of response to pjsua.
		if (sipCall.getDirection() == CallDirection.INCOMING) {
			// if the call has not yet started then we can decline it. If the call has already started we can only hang it up.
			if (!sipCall.hasStarted()) {
				logDebug("hangupCall", "rejecting incoming call with callId: " + callId);

				callInProgress = true;
				// The Reason header becomes e.g. SIP;cause=486;text="busy", with the text quoted
				// by Utils.
				if(reason != null){
					// With a reason, call_hangup runs once without the retry loop; without one,
					// hangupCallWithRetry is used.
					reason = Utils.quote(reason);
					pjsua_msg_data reasonMsgData = new pjsua_msg_data();
					pjsua.msg_data_init(reasonMsgData);
					// keeps the header referenced until the hangup has been sent
					Object reasonHeader = Utils.addCustomHeader(reasonMsgData, "Reason", "SIP;cause=486;text="+reason);
					call_status = pjsua.call_hangup(callId, 486L, null, reasonMsgData);
					reasonHeader = null;
				} else {
					call_status = hangupCallWithRetry(callId, 486, null, null);
				}

				logDebug("hangupCall", "pjsua.call_hangup() finished for incoming call with callId: " + callId);
				
			} else { 
				logDebug("hangupCall", "pjsua.call_hangup() starting for incoming call with callId: " + callId);
				call_status = hangupCallWithRetry(callId, 0, null, null);
				logDebug("hangupCall", "pjsua.call_hangup() finished for incoming call with callId: " + callId);
			}
		} else {
			logDebug("hangupCall", "pjsua.call_hangup() starting for outgoing call with callId: " + callId);
			call_status = hangupCallWithRetry(callId, 0, null, null);
			logDebug("hangupCall", "pjsua.call_hangup() finished for outgoing call withcallId: " + callId);
		}

		// On failure the call is force-closed. If pjsua then holds no calls, the state is set to
		// CALL_ENDED by hand, since no DISCONNECTED callback may follow.
		if (call_status != pjsuaConstants.g) {
			logError(LOG_TAG, "Error in pjsua.call_hangup() with error code: " + call_status);
			if(call_status == 70015){
				return true;
			}
			forceCloseCall(callId);
			if (pjsua.call_get_count() == 0) {
				setCallState(CallState.CALL_ENDED, callId);
			} else {
				return false;
			}
		}

		return true;
	}

	/**
	 * Called for every invite state change. It finds the SipCall, refreshes it from pjsua, then
	 * dispatches on the invite state. Connect times come from ct, which is taken on entry.
	 */
	public static void onCallStateChange(int callId, pjsip_event pj_ev) {
		long ct = SystemClock.elapsedRealtime();
		int status_code = -1;
		SipCall call = null;

		// While the -1 placeholder exists, the first state change of any call id is taken as that
		// outgoing call's and moved under the id it arrived with.
		if (callIdCallTable.containsKey(-1)) {
			call = ((SipCall) callIdCallTable.get(-1));
			call.setCallIndex(callId);
			putCall(callId, call);
			removeCall(-1);
		} else {
			if (!callIdCallTable.containsKey(callId)) {
				logDebug("onCallStateChange", "No such call in callIdCallTable!!!");
				return;
			}
			call = ((SipCall) callIdCallTable.get(callId));
		}

		// Runs before the last status code and invite state are read, so both reflect this event.
		call.updateCallState(call.getCallIndex());

		call.setLastEvent(pj_ev);

		status_code = call.getLastStatusCode();

		pjsip_inv_state callState = call.getInviteState();

		// The hangup timer is cancelled and removed first; otherwise hangupCall would find it and
		// return without sending a hangup.
		if (sipCallPending && callState != pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
			if (sipCallActive) {
				sipCallActive = false;
			}

			Object object = hangupTimers.get(call.getCallIndex());
			if (object != null) {
				Timer hangupTimer = (Timer) object;
				hangupTimer.cancel();
				hangupTimers.remove(call.getCallIndex());
			}
			hangupCall(callId, null);

			return;
		}

		switch (callState) {
		case PJSIP_INV_STATE_CALLING:
			logDebug("onCallStateChange", "PJSIP_INV_STATE_CALLING");
			//		After INVITE is sent
			onOutgoingCall(call);
			break;

		case PJSIP_INV_STATE_INCOMING:
			logDebug("onCallStateChange", "PJSIP_INV_STATE_INCOMING");
			//			After INVITE is received.
			call.setNetworkType(isOffnetCall(pj_ev) ? CallNetworkType.MOBILE : CallNetworkType.FREE);
			break;

		case PJSIP_INV_STATE_EARLY:
			logDebug("onCallStateChange", "PJSIP_INV_STATE_EARLY");
			//		After response with To tag.
			switch(call.getDirection()) {
			case INCOMING:
				// Only 180 Ringing changes state in EARLY; other provisional codes such as 183 are
				// ignored.
				if (status_code == 180) {
					onIncomingCallRinging(call);
				}
				break;
			case OUTGOING:
				if (status_code == 180) {
					onCalledPartyRinging(call, pj_ev);
				}
				break;
			}
			break;

		case PJSIP_INV_STATE_CONNECTING:
			logDebug("onCallStateChange", "PJSIP_INV_STATE_CONNECTING");
			//			After 2xx is sent/received.
			if (call.isLocalHold()) {
				call.setConnected(true);
			}
			// On devices flagged by DeviceQuirks the connect timestamp is taken here, and
			// elsewhere at CONFIRMED. The zero check keeps the first value.
			if(DeviceQuirks.isProblematicDevice() && call.timestamp == 0)
				call.timestamp = ct;
			if(call.getDirection() == CallDirection.OUTGOING) {
				// An offnet outgoing call is marked remotely held as soon as it connects.
				if(isOffnetCall(pj_ev)) {
					call.setRemoteHold(true);
				}
			}
			break;

		case PJSIP_INV_STATE_CONFIRMED:
			logDebug("onCallStateChange", "PJSIP_INV_STATE_CONFIRMED");
			//		After ACK is sent/received.
			if(!DeviceQuirks.isProblematicDevice() && call.timestamp == 0)
				call.timestamp = ct;
			// Two times are kept: call.timestamp uses elapsedRealtime for the duration, and
			// setTimestamp uses wall-clock time.
			call.setStarted(true);
			call.setTimestamp(System.currentTimeMillis());
			putCall(call.getCallIndex(), call);
			if(call.getDirection() == CallDirection.OUTGOING) {
				// The ringing timeout is cancelled here whichever call it belongs to.
				if (callTimeoutTimer != null) {
					callTimeoutTimer.cancel();
				}
				if(call.isLocalHold()) {
					pjsua.g(call.getCallIndex());
				}
				onCallConfirmedByCalledParty(call);
			} else {
				onIncomingCallAnswered(call);
			}
			break;

		case PJSIP_INV_STATE_DISCONNECTED:
			logDebug("onCallStateChange", "PJSIP_INV_STATE_DISCONNECTED" +
					", call Type: " + call.getDirection() +
					", lastStatusCode: " + call.getLastStatusCode());
			// Elapsed time since connect: a timestamp of 100000 and a current value of 160000 give
			// 60000 ms. A call that never connected keeps 0.
			long connectTime = 0;
			if(call.timestamp != 0) {
				connectTime = SystemClock.elapsedRealtime() - call.timestamp;
			}
			call.setConnectTime(connectTime);
			putCall(call.getCallIndex(), call);
			// Removing the entry lets a later hangupCall for a reused id schedule a new timer
			// instead of returning early.
			Object object = hangupTimers.get(call.getCallIndex());
			if(object != null) {
				Timer hangupTimer = (Timer) object;
				hangupTimer.cancel();
				hangupTimers.remove(call.getCallIndex());
			}
			if(call.getDirection() == CallDirection.OUTGOING) {
				if(callTimeoutTimer != null && callTimeoutCall == call) {
					callTimeoutTimer.cancel();
				}
				// SIP final codes decide the handler. 200 is a normal end; 603 Decline and 480
				// Temporarily Unavailable count as refused; 487 Request Terminated is a cancel;
				// 486 Busy Here is busy. Any other code ends the call on a CallEndedThread and
				// broadcasts an error message.
				switch(status_code) {
				case 200:
					onCallEnded(call);
					break;
				case 603:
					handleRefusedCall(call, pj_ev);
					break;
				case 480:
					handleRefusedCall(call, pj_ev);
					break;
				case 487:
					onCallCancelled(call);
					break;
				case 486:
					onCallRefusedByCalledParty(call, pj_ev);
					break;
				default:
					// Lastly change the state to CallEnded
					logDebug("onCallStateChange", "CALL_ENDED" + ", lastStatusCode: " + call.getLastStatusCode());
					new CallEndedThread(call).start();
					CallErrorMessages.broadcastCallErrorMessage(call, pj_ev);
					break;
				}
				// A feature call that ends without media and without 200 is hung up and
				// cfwInviteErrorAction is broadcast. If pjsua then reports pjsua.i for it, the
				// call goes back to IDLE.
				if(call.isLocalHold()) {
					if(!call.hasMedia() && status_code != 200) {
						logDebug("onCallStateChange", "feature call lastStatusCode: " + call.getLastStatusCode());
						hangupCall(call.getCallIndex(), null);
						sendBroadcastAction(cfwInviteErrorAction);
					}
					if(pjsua.call_is_active(callId) == pjsua.i) {
						logDebug("onCallState", "feature call changing state to IDLE");
						setCallState(CallState.IDLE, call.getCallIndex());
					}
				}
			} else if(call.getDirection() == CallDirection.INCOMING) {
				// For incoming calls, 486 means this side declined and 487 means the caller
				// cancelled while it was ringing; other codes simply end the call.
				switch(status_code) {
				case 486:
					// Call declined
					onIncomingCallDeclined(call);
					break;
				case 487:
					// Call rejected
					onIncomingCallRejected(call);
					break;
				default:
					setCallState(CallState.CALL_ENDED, call.getCallIndex());
					break;
				}
			}

			// Runs on every disconnect, pairing with the requestFocus in placeOutgoingCall.
			CallAudioManager.abandonFocus();
			sipCallPending = false;
			break;

		default:
			logError(LOG_TAG, "CRITICAL: Unhandled call state: "
					+ "call.callId == " + callId + ", "
					+ "call.type == CallTypeNormalCall, "
					+ "call.inviteState == " + call.getInviteState()
					);
			break;
		}
	}

	/**
	 * Steps run in this order: stop the push ringing timer, apply the data-network rule, apply the
	 * blocked flag, parse the caller, reject blocked buddies, then accept or reject by call count.
	 * Each rejection returns before any SipCall is created.
	 */
	public static void onIncomingCall(int accountId, int callId,  pjsip_rx_data rData) {
		resetPnRingingTimer();

		// rejectIfDataDisconnected has already rejected the call when it returns false.
		if(!rejectIfDataDisconnected(callId)){
			return;
		}

		if(dataConnectionBlocked){
			hangupCallWithRetry(callId, 486, null, null);
			return;
		}

		sipCallPending = false;

		pjsua_call_info call_info = new pjsua_call_info();
		pjsua.call_get_info(callId, call_info);

		SipCall sipCall = null;

		String incomingNumber = AppConfig.resources.getString(R.string.default_caller_name);
		String tempFrom = Utils.pjStrToString(call_info.b());

		if (!TextUtils.isEmpty(tempFrom)) {
			if (tempFrom.indexOf("<sip:") >= 0 && tempFrom.indexOf("@") >= 0) {
				try {
					incomingNumber = tempFrom.substring(tempFrom.indexOf("<sip:") + 5, tempFrom.indexOf("@"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (AppConfig.presenceEnabled) {

				String sipUrl = null;

				try {
					sipUrl = tempFrom.substring(tempFrom.indexOf("<sip:") + 5, tempFrom.indexOf(">"));
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (BuddyManager.buddies != null && !TextUtils.isEmpty(sipUrl)) {
					Buddy buddy = (Buddy) BuddyManager.buddies.get(sipUrl);

					if (buddy != null && buddy.isBlocked()) {
						hangupCallWithRetry(callId, 486, null, null);
						return;
					}
				}
			}
		}

		logDebug("onIncomingCall", "Incoming call from " + incomingNumber);

		// With call hold enabled, pjsua may hold up to two calls counting this one. With exactly
		// two, the ringer is silenced and playRingback(true) plays instead of the ring. A third
		// call is refused with 486 and the reason "Active Call Exists".
		if(SettingsManager.getPrefixedBoolean("activate_call_hold")){
			if(pjsua.call_get_count() <= 2)  {
				if (pjsua.call_get_count() == 2) {
					AudioManager am = (AudioManager) AppConfig.context.getSystemService(Context.AUDIO_SERVICE);
					am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
					CallAudioManager.playRingback(true);

				}
				sipCall = new SipCall(callId, incomingNumber, CallDirection.INCOMING);
				sipCall.setState(CallState.INITIAL_INCOMING);
				sipCall.setTimestamp(System.currentTimeMillis());
				sipCall.setVideoCall(false);
				sipCall.setTransferring(false);
				putCall(callId, sipCall);
				// Sends 180 Ringing; onCallStateChange then sees EARLY with 180 and moves the call
				// to INCOMING.
				int status = pjsua.call_answer(callId, 180L, null, null);
				if(status != pjsuaConstants.g){
					logError(LOG_TAG, "Error in pjsua.call_answer() with error code: " + status);
				}
			} else {
				logDebug("onIncomingCall", "reject third incoming call");
				hangupCallWithRetry(callId, 486, pjsua.pj_str_copy("Active Call Exists"), null);
			}
		} else {
			// Without call hold, only a lone call is accepted: pjsua must report at most this one
			// and the table must be empty.
			if(pjsua.call_get_count() <= 1) {
				if(callIdCallTable.size() == 0) {
					sipCall = new SipCall(callId, incomingNumber, CallDirection.INCOMING);
					sipCall.setState(CallState.INITIAL_INCOMING);
					sipCall.setTimestamp(System.currentTimeMillis());
					sipCall.setVideoCall(false);
					sipCall.setTransferring(false);
					putCall(callId, sipCall);
					int status = pjsua.call_answer(callId, 180L, null, null);
					if(status != pjsuaConstants.g){
						logError(LOG_TAG, "Error in pjsua.call_answer() with error code: " + status);
					}
				} else {
					logDebug("onIncomingCall", "there is a call in the table. callIdCallTable.size: " + callIdCallTable.size());
					rejectSecondIncomingCall(callId);
				}
			} else {
				logDebug("onIncomingCall", "there is a call in pjsip call table. pjsua.call_get_count: " + pjsua.call_get_count());
				rejectSecondIncomingCall(callId);
			}
		}
	}

	private static void rejectSecondIncomingCall(int callId) {
		logDebug("onIncomingCall", "showSecondIncomingCall is disabled, reject incoming call");
		hangupCallWithRetry(callId, 486, pjsua.pj_str_copy("Active Call Exists"), null);
	}

	/**
	 * Answers an INFO request with 200 when the transaction's method compares equal to INFO and
	 * its role and state are PJSIP_ROLE_UAS and PJSIP_TSX_STATE_TRYING. If creating the response
	 * fails, nothing is sent.
	 */
	public static void handleInfoRequest(int callIndex, pjsip_transaction tsx, pjsip_event event) {
		pjsua_call_info call_info = new pjsua_call_info();
		pjsip_method method = new pjsip_method();
		method.a(pjsip_method_e.PJSIP_OTHER_METHOD);
		method.a(pjsua.pj_str_copy("INFO"));

		pjsua.call_get_info(callIndex, call_info);

		if (pjsua.pjsip_method_cmp(tsx.d(), method) == 0)	{
			if (tsx.c().equals(pjsip_role_e.PJSIP_ROLE_UAS) &&
					tsx.e().equals(pjsip_tsx_state_e.PJSIP_TSX_STATE_TRYING)) {
				pjsip_tx_data tdata = new pjsip_tx_data();
				pjsip_rx_data rdata = event.b().c().c().b();
				int status = pjsua.pjsip_endpt_create_response(tsx.b(), rdata, 200, null, tdata);
				if (status == pjsuaConstants.g) {//Response with 200 OK
					pjsua.pjsip_tsx_send_msg(tsx, tdata);
				}
			}
		}
	}

	/**
	 * Acts on the media status. ACTIVE wires audio and sorts out video; NONE or ERROR unwires the
	 * port; LOCAL_HOLD sets LOCALLY_HELD; REMOTE_HOLD sets REMOTELY_HELD only for an ACTIVE call
	 * while no other call is held.
	 */
	public static void onCallMediaStateChange(int callIndex) {
		pjsua_call_info call_info = new pjsua_call_info();
		pjsua.call_get_info(callIndex, call_info);
		pjsua_call_media_status call_media_status = call_info.f();
		int confPort = call_info.g();
		SipCall call;

		if (call_media_status == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE){
			//activate audio media

			logDebug("onCallMediaStateChange", "mediaStatus: PJSUA_CALL_MEDIA_ACTIVE");

			call = (SipCall) callIdCallTable.get(callIndex);
			if(call != null){
				// A held call returns to ACTIVE only when no other call is ACTIVE, so two calls
				// are not both ACTIVE.
				if(call.getState() == CallState.LOCALLY_HELD || call.getState() == CallState.REMOTELY_HELD) {
					if(!hasActiveCall()) {
						setCallState(CallState.ACTIVE, callIndex);
					}
				}
				// Both levels are parsed from AppConfig strings; a non-numeric value throws
				// NumberFormatException before the audio is connected.
				pjsua.conf_adjust_rx_level(0, Float.parseFloat(AppConfig.microphoneSignalLevel));
				pjsua.conf_adjust_tx_level(0, Float.parseFloat(AppConfig.speakerSignalLevel));

				// Connects the call's port to conference slot 0, pjsua's sound device, and back,
				// so audio flows both ways.
				pjsua.conf_connect(confPort, 0);
				pjsua.conf_connect(0, confPort);

				int vid_idx = pjsua.call_get_vid_stream_idx(callIndex);
				pjsua_call_media_info pjsua_call_media_info = pjsua.a(call_info, vid_idx);
				// Video counts as active only when a video stream index exists, meaning it is
				// non-negative, and its media status is ACTIVE.
				if (!((vid_idx < 0) || (pjsua_call_media_info.b() != pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE))) {
					// Video media active
					call.setVideoCall(true);
					setCallState(CallState.ACTIVE, callIndex);
					if(!call.isVideoCall()) {
						call.setUriCall(false);
					} else {
						call.setUriCall(true);
					}
				} else {
					// When a video call comes back with no active video, a broadcast tells the
					// screens to switch to audio.
					if(call.isVideoCall()) {
						Utils.sendBroadcastAction("tr.com.argela.call.SWITCH_FROM_VIDEO_CALL_TO_AUDIO");
					}
					call.setVideoCall(false);
				}
			}
		} else if (call_media_status == pjsua_call_media_status.PJSUA_CALL_MEDIA_NONE ||
				call_media_status == pjsua_call_media_status.PJSUA_CALL_MEDIA_ERROR) {
			//remove call media resources
			logError(LOG_TAG, "call_info.media_status == PJSUA_CALL_MEDIA_NONE || PJSUA_CALL_MEDIA_ERROR");
			// A negative port means the call has no conference slot, so there is nothing to
			// disconnect.
			if(confPort >= 0) {
				pjsua.conf_disconnect(confPort, 0);
				pjsua.conf_disconnect(0, confPort);
			}
		} else if (call_media_status == pjsua_call_media_status.PJSUA_CALL_MEDIA_LOCAL_HOLD) {
			logDebug("onCallMediaStateChange", "mediaStatus: PJSUA_CALL_MEDIA_LOCAL_HOLD");
			setCallState(CallState.LOCALLY_HELD, callIndex);
		} else if (call_media_status == pjsua_call_media_status.PJSUA_CALL_MEDIA_REMOTE_HOLD) {
			logDebug("onCallMediaStateChange", "mediaStatus: PJSUA_CALL_MEDIA_REMOTE_HOLD");
			call = (SipCall) callIdCallTable.get(callIndex);
			if(call != null){
				if(call.getState().equals(CallState.ACTIVE) && !hasHeldCall()) {
					setCallState(CallState.REMOTELY_HELD, callIndex);
				}
			}
		}

	}

	/**
	 * Synchronized, so state changes from stack callbacks and from UI calls reach CallStateManager
	 * one at a time.
	 */
	public static synchronized void setCallState(CallState state, int callIndex) {
		CallStateManager.setCallState(state, callIndex);
	}

	/**
	 * A 180 whose body has Content-Type application/sdp carries early media. Without SDP the
	 * proximity sensor is enabled on the move to CALLED_PARTY_RINGING. A later 180 with SDP while
	 * ringing disables it. Video calls also switch to the speaker unless a wired headset is
	 * plugged in.
	 */
	public static void onCalledPartyRinging(SipCall sipCall, pjsip_event pjsipEvent){
		logDebug("onCalledPartyRinging", "Called party is ringing...");

		pjsip_msg_body body = pjsipEvent.b().b().b().b().b().b();
		boolean hasSdp = false;

		if(body != null && Utils.pjStrToString(body.b().b()).contains("application/sdp")){
			logDebug("onCalledPartyRinging", "sdp exists");
			hasSdp = true;
		}

		if(sipCall.getState() == CallState.OUTGOING){
			setCallState(CallState.CALLED_PARTY_RINGING, sipCall.getCallIndex());
			if(!hasSdp){
				CallAudioManager.setProximityEnabled(true);
			}
			if(sipCall.isVideoCall()){
				AudioManager am = (AudioManager)AppConfig.context.getSystemService(Context.AUDIO_SERVICE);
				if(!am.isWiredHeadsetOn()){
					CallAudioManager.speakerOn();
				}
			}
		} else if(sipCall.getState() == CallState.CALLED_PARTY_RINGING){
			if(hasSdp)
				CallAudioManager.setProximityEnabled(false);
		}	
	}
	/**
	 * Moves to CALLED_PARTY_BUSY only from OUTGOING or CALLED_PARTY_RINGING; in any other state
	 * the 486 is ignored.
	 */
	public static void onCallRefusedByCalledParty(SipCall sipCall, pjsip_event pjsipEvent){
		logDebug("onCallRefusedByCalledParty", "Called party is busy or refused call... callId: "
				+ sipCall.getCallIndex() + ", callState: " + sipCall.getState());
		CallState callState = sipCall.getState();
		if(callState == CallState.OUTGOING || callState == CallState.CALLED_PARTY_RINGING){
			setCallState(CallState.CALLED_PARTY_BUSY, sipCall.getCallIndex());
		}
	}

	/**
	 * Only a call that is still dialing or ringing becomes ACTIVE; in any other state it is left
	 * unchanged.
	 */
	public static void onCallConfirmedByCalledParty(SipCall sipCall){
		logDebug("onCallConfirmedByCalledParty", "Called party accepted the call...");
		CallState callState = sipCall.getState();
		if(callState == CallState.OUTGOING || callState == CallState.CALLED_PARTY_RINGING){
			setCallState(CallState.ACTIVE, sipCall.getCallIndex());
		}
	}

	private static void onCallEnded(SipCall sipCall){
		logDebug("onCallEnded", "entered");
		// pendingSession is set before the state change, so listeners reacting to CALL_ENDED can
		// read it.
		pendingSession = sipCall;
		setCallState(CallState.CALL_ENDED, sipCall.getCallIndex());
	}

	public static void onOutgoingCall(SipCall sipCall){
		logDebug("onOutgoingCall", "Calling...");
		// Only IDLE moves to OUTGOING, so a repeated CALLING event changes nothing.
		if(sipCall.getState() == CallState.IDLE ) {
			setCallState(CallState.OUTGOING, sipCall.getCallIndex());
		} 
	}

	/**
	 * A ringing call refused while callInProgress is false shows CALLED_PARTY_NO_ANSWER for 1500
	 * ms, then is hung up. The thread that delivered the callback sleeps for that time. In other
	 * cases the error details are attached and the call ends through onCallEnded.
	 */
	private static void handleRefusedCall(SipCall sipCall, pjsip_event pjsipEvent){
		if(sipCall.getState() == CallState.CALLED_PARTY_RINGING && !callInProgress){
			setCallState(CallState.CALLED_PARTY_NO_ANSWER, sipCall.getCallIndex());
			try {
				Thread.sleep(1500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			hangupCall(sipCall.getCallIndex(), null);
		} else {
			sipCall.setCallUi(CallErrorMessages.buildCallErrorInfo(sipCall, pjsipEvent));
			onCallEnded(sipCall);
		}
	}

	private static void onCallCancelled(SipCall sipCall){
		logDebug("onCallCancelled", "callState: " + sipCall.getState().toString() + ". Changing state to IDLE...");
		setCallState(CallState.CALL_CANCELLED, sipCall.getCallIndex());
	}

	/**
	 * Only a call in INCOMING moves to INCOMING_CALL_DECLINED; the ringback that replaced the
	 * ringer is stopped when another call exists.
	 */
	private static void onIncomingCallDeclined(SipCall sipCall){
		if(sipCall.getState() == CallState.INCOMING){
			if (hasActiveCall() || hasHeldCall()) {
				CallAudioManager.playRingback(false);
			}
			setCallState(CallState.INCOMING_CALL_DECLINED, sipCall.getCallIndex());
		} 
	}

	/**
	 * With call hold on and two calls, any ACTIVE call is held before this one becomes ACTIVE.
	 * Otherwise getActiveCall could return this call and hold it instead. Call counts other than 1
	 * or 2 leave the state unchanged.
	 */
	public static void onIncomingCallAnswered(SipCall sipCall) {
		if(sipCall.getState() == CallState.INCOMING ) {
			boolean holdEnabled = SettingsManager.getPrefixedBoolean("activate_call_hold");
			int callCount = (int) pjsua.call_get_count();
			if (holdEnabled) {
				if (callCount == 1)  {
					setCallState(CallState.ACTIVE, sipCall.getCallIndex());
					sipCall.setStarted(true);
				} else if (callCount == 2) {
					if (hasActiveCall()) {
						CallAudioManager.playRingback(false);
						putActiveCallOnHold();
						logDebug("onIncomingCallAnswered", "active call is on hold, make incoming call active");
					} else if (hasHeldCall()) {
						CallAudioManager.playRingback(false);
					}
					setCallState(CallState.ACTIVE, sipCall.getCallIndex());
					sipCall.setStarted(true);
				}
			} else {
				setCallState(CallState.ACTIVE, sipCall.getCallIndex());
				sipCall.setStarted(true);
			}
		}
	}

	/**
	 * Called when an incoming call is in ringing state.
	 */
	public static void onIncomingCallRinging(SipCall sipCall) {
		setCallState(CallState.INCOMING, sipCall.getCallIndex());
	}

	/**
	 * Called when an incoming call is terminated by the remote user.
	 */
	public static void onIncomingCallRejected(SipCall sipCall) {
		// Stops the ringback played for a second call, then returns this call to IDLE, so
		// clearEndedCalls can later remove it.
		if (hasActiveCall() || hasHeldCall()) {
			CallAudioManager.playRingback(false);
		}
		setCallState(CallState.IDLE, sipCall.getCallIndex());
	}

	/**
	 * Feature calls leave sipCallIds here and are left out of the statistics; every other call
	 * adds its sent and received audio bytes.
	 */
	public static void onStreamDestroyed(int callId, SWIGTYPE_p_pjmedia_stream strm, long statIdx) {
		logDebug("onStreamDestroyed", "entered");
		if(sipCallIds.contains(String.valueOf(callId))){
			sipCallIds.remove(String.valueOf(callId));
		} else {
			CallStatistics.addAudioBytesSent(callId);
			CallStatistics.addAudioBytesReceived(callId);
		}
	}

	/**
	 * Holds the first ACTIVE call that getActiveCall finds. The state becomes LOCALLY_HELD only
	 * when the status equals pjsuaConstants.g. Returns false when there is no ACTIVE call or the
	 * hold fails.
	 */
	public static boolean putActiveCallOnHold() {
		logDebug("putActiveCallOnHold", "entered");

		int callIndex = 0;
		int status = 0;
		boolean returned = false;

		SipCall sipCall = CallManager.getActiveCall();
		if (sipCall != null) {

			callIndex = sipCall.getCallIndex();
			status = callHold(callIndex);

			if (status != pjsuaConstants.g) {
				logError(LOG_TAG, "Error in callHold with error code: " + status);
			} else {
				returned = true;
				setCallState(CallState.LOCALLY_HELD, callIndex);
			}
		}

		return returned;
	}

	/**
	 * Returns pjsua's status unchanged; the caller decides how to treat a failure.
	 */
	public static int callHold(int callIndex) {
		logDebug("callHold", "entered. callId: " + callIndex);

		int status = pjsua.call_set_hold(callIndex, (pjsua_msg_data) null);
		logDebug("callHold", "entered. status: " + status);

		return status;
	}

	/**
	 * includeMedia is passed as 1 or 0.
	 */
	public static int callReinvite(final int callId, boolean includeMedia) {
		logDebug("callReinvite", "entered. callId: " + callId);

		int status = pjsua.call_reinvite(callId, includeMedia ? 1 : 0, null);
		logDebug("callReinvite", "entered. status: " + status);

		return status;
	}


	/**
	 * A table of exactly one entry returns that entry. Otherwise ended, cancelled and idle calls
	 * are cleared from the table and foregroundCall is returned, which may itself be one of those
	 * calls or null.
	 */
	public static SipCall getSingleCall() {
		int tableSize = callIdCallTable.size();
		SipCall call = null;
		if (tableSize == 1) {
			Enumeration e = callIdCallTable.keys();

			while (e.hasMoreElements()) {
				call = ((SipCall) callIdCallTable.get(e.nextElement()));
				if (call != null) {
					break;
				}
			}

			if (call != null) {
				logDebug("getSingleCall", "table size: " + tableSize + ", callId: " + call.getCallIndex() + ", call state: " + call.getState());
			}
		} else {
			logDebug("getSingleCall", "no calls present! tableSize: " + tableSize);
		}

		if (call == null && foregroundCall != null) {

			clearEndedCalls();

			call = foregroundCall;
		}

		return call;
	}

	public static void clearCallTable() {
		if (callIdCallTable != null) {
			callIdCallTable.clear();
		}
	}

	/**
	 * Removes calls in CALL_CANCELLED, CALL_ENDED or IDLE. The Enumeration from Hashtable.keys()
	 * is not fail-fast, so removing entries while scanning does not throw.
	 */
	public static synchronized void clearEndedCalls() {
		if (callIdCallTable == null) {
			return;
		}
		logDebug("clearEndedCalls", "tableSize: " + callIdCallTable.size());
		

		Enumeration en = callIdCallTable.keys();

		while (en.hasMoreElements()) {
			SipCall call = ((SipCall) callIdCallTable.get(en.nextElement()));

			logDebug("clearEndedCalls", "callId: " + call.getCallIndex() + ", call state: " + call.getState());

			if (call != null && (call.getState() == CallState.CALL_CANCELLED ||
					call.getState() == CallState.CALL_ENDED ||
					call.getState() == CallState.IDLE)) {
				logDebug("clearEndedCalls", "removing call. callId: " + call.getCallIndex());
						removeCall(call.getCallIndex());
			}
		}
	}

	/**
	 * Returns the first ACTIVE call in Hashtable enumeration order, which is not the order calls
	 * were added; null when none.
	 */
	public static SipCall getActiveCall() {
		int tableSize = callIdCallTable.size();
		SipCall call = null;
		if (tableSize > 0) {
			Enumeration e = callIdCallTable.keys();

			while (e.hasMoreElements()) {
				call = ((SipCall) callIdCallTable.get(e.nextElement()));

				logDebug("getActiveCall", "table size: " + tableSize + ", callId: " + (call == null ? "removed" : call.getCallIndex() + ", call state: " + call.getState()));

				if (call != null && call.getState() == CallState.ACTIVE) {
					logDebug("getActiveCall", "ACTIVE call is: " + call.getCallIndex());
					return call;
				}
			}

			logDebug("getActiveCall", "no ACTIVE calls present!");
		} else {
			logDebug("getActiveCall", "no ACTIVE calls present!");
		}

		return null;
	}

	/**
	 * Matches INITIAL_INCOMING, set on arrival, and INCOMING, set on 180.
	 */
	public static SipCall getRingingIncomingCall() {
		int tableSize = callIdCallTable.size();
		SipCall call = null;
		if (tableSize > 0) {
			Enumeration e = callIdCallTable.keys();

			while (e.hasMoreElements()) {
				call = ((SipCall) callIdCallTable.get(e.nextElement()));

				logDebug("getActiveCall", "table size: " + tableSize + ", callId: " + call.getCallIndex() + ", call state: " + call.getState());

				if (call != null && (call.getState() == CallState.INITIAL_INCOMING || call.getState() == CallState.INCOMING)) {
					logDebug("getIncomingCall", "INCOMING call is: " + call.getCallIndex());
					return call;
				}
			}
		} 
		logDebug("getIncomingCall", "no INCOMING calls present!");
		return null;
	}

	/**
	 * Matches calls still dialing (OUTGOING) or ringing at the far end (CALLED_PARTY_RINGING).
	 */
	public static SipCall getOutgoingCall() {
		int tableSize = callIdCallTable.size();
		SipCall call = null;
		if (tableSize > 0) {
			Enumeration e = callIdCallTable.keys();

			while (e.hasMoreElements()) {
				call = ((SipCall) callIdCallTable.get(e.nextElement()));

				logDebug("getActiveCall", "table size: " + tableSize + ", callId: " + call.getCallIndex() + ", call state: " + call.getState());

				if (call != null && (call.getState() == CallState.OUTGOING || call.getState() == CallState.CALLED_PARTY_RINGING)) {
					logDebug("getOutgoingCall", "OUTGOING call is: " + call.getCallIndex());
					return call;
				}
			}
		} 
		logDebug("getOutgoingCall", "no OUTGOING calls present!");
		return null;
	}

	/**
	 * Returns the first call that is not ACTIVE, whatever its state, including ended ones.
	 */
	public static SipCall getNonActiveCall() {
		int tableSize = callIdCallTable.size();
		SipCall call = null;
		if (tableSize > 0) {
			Enumeration e = callIdCallTable.keys();

			while (e.hasMoreElements()) {
				call = ((SipCall) callIdCallTable.get(e.nextElement()));

				logDebug("getIncomingCall", "table size: " + tableSize + ", callId: " + call.getCallIndex() + ", call state: " + call.getState());

				if (call != null && call.getState() != CallState.ACTIVE) {
					logDebug("getIncomingCall", "call state: " + call.getState() + ", call id: " + call.getCallIndex());
					return call;
				}

			}

			logDebug("getIncomingCall", "no INCOMING calls present!");
		} else {
			logDebug("getIncomingCall", "no INCOMING calls present!");
		}

		return null;
	}

	/**
	 * Decides only for one or two table entries; other counts leave both fields unchanged. For an
	 * ACTIVE call and a LOCALLY_HELD call, the ACTIVE one becomes foreground and the held one
	 * background. The call argument is read only in the held-without-active branch.
	 */
	synchronized public static void setForegroundBackgroundCall(SipCall call) {
		logDebug("setForegroundBackgroundCall", "entered");

		int callCount = callIdCallTable.size();

		if (callCount ==  1 ) {
			foregroundCall = getSingleCall();
			backgroundCall = null;
		} else if(callCount == 2) {
			// An ACTIVE call with a second call that is not held: the other call, such as a new
			// incoming one, takes the foreground.
			if (hasActiveCall() && !hasHeldCall()) {
				foregroundCall = getNonActiveCall();
				backgroundCall = getActiveCall();
			} else if (hasActiveCall() && hasHeldCall()) {
				foregroundCall = getActiveCall();
				backgroundCall = getHeldCall();
			} else if (!hasActiveCall() && hasHeldCall()) {
				// With no ACTIVE call and one held, the changed call decides the swap by its
				// current and previous state.
				if (call.getState() == CallState.ACTIVE) {
					if (call.getPreviousState() == CallState.REMOTELY_HELD) {
						// the resumed call comes to the foreground, the held call goes to the background
						foregroundCall = call;
						backgroundCall = getHeldCall();
					} else if(call.getPreviousState() == CallState.LOCALLY_HELD) {
						// foreground call goes to background, background call comes to foreground
						foregroundCall = backgroundCall;
						backgroundCall = call;
					}
				} else if (call.getState() == CallState.LOCALLY_HELD || call.getState() == CallState.REMOTELY_HELD ) {
					// foreground call goes to background, held call comes to foreground.
					SipCall tempCall = foregroundCall;
					foregroundCall = backgroundCall;
					backgroundCall = tempCall;
				} else {
					foregroundCall = call;
					backgroundCall = getHeldCall();
				}
			} else if (hasIncomingCall() && hasOutgoingCall()) {
				foregroundCall = getRingingIncomingCall();
				backgroundCall = getOutgoingCall();
			}
		}

		if (foregroundCall != null) {
			logDebug("setForegroundBackgroundCall", "foregroundCall state: " + foregroundCall.getState() + ", foregroundCall Id: " + foregroundCall.getCallIndex());
		}
		if (backgroundCall != null) {
			logDebug("setForegroundBackgroundCall", "backgroundCall state: " + backgroundCall.getState() + ", backgroundCall Id: " + backgroundCall.getCallIndex());
		}

	}

	public static SipCall getHeldCall() {
		int tableSize = callIdCallTable.size();
		SipCall call = null;
		if (tableSize > 0) {
			Enumeration e = callIdCallTable.keys();

			while (e.hasMoreElements()) {
				call = ((SipCall) callIdCallTable.get(e.nextElement()));
				if (call.getState() == CallState.LOCALLY_HELD || call.getState() == CallState.REMOTELY_HELD) {
					return call;
				}
			}
		}

		return null;
	}

	/**
	 * Each of these helpers scans the whole table, so setForegroundBackgroundCall may scan it
	 * several times per update.
	 */
	public static boolean hasHeldCall() {
		return getHeldCall() != null;
	}

	public static boolean hasActiveCall() {
		return getActiveCall() != null;
	}

	public static boolean hasIncomingCall() {
		return getRingingIncomingCall() != null;
	}

	public static boolean hasOutgoingCall() {
		return getOutgoingCall() != null;
	}

	public synchronized static void removeCall(int callId) {
		// Keys are boxed Integers, so -1 and call ids match put's keys by value.
		callIdCallTable.remove((Integer) callId);
	}

	public synchronized static void putCall(int callId, SipCall call) {
		callIdCallTable.put(callId, call);
	}

	/**
	 * Both logging methods have empty bodies, so the messages that callers build are discarded.
	 */
	static void logDebug(String methodName, String message) {
	}

	private static void logError(String methodName, String message) {
	}

	/**
	 * True only when the event's message carries an X-Call-Type header equal to "offnet", compared
	 * without case. A null event, a missing message or a missing header gives false.
	 */
	private static boolean isOffnetCall(pjsip_event pj_ev){
		pjsip_msg pj_sip_msg = null;
		if(pj_ev != null && pj_ev.b().b().b() != null && pj_ev.b().b().b().b().b() != null){
			pj_sip_msg = pj_ev.b().b().b().b().b();
		}
		if(pj_sip_msg != null) {
			pj_str_t hname = pjsua.pj_str_copy("X-Call-Type");
			pjsip_generic_string_hdr callTypeHdr = pjsua.pjsip_msg_find_hdr_by_name(pj_sip_msg, hname, null);
			if(callTypeHdr != null){
				String type = Utils.pjStrToUtf8String(callTypeHdr.b());
				if(!TextUtils.isEmpty(type) && type.equalsIgnoreCase("offnet")){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * A single filter that caps input at AppConfig.dialpadMaxDigits characters.
	 */
	public static InputFilter[] getMaxLengthFilters() { 
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(AppConfig.dialpadMaxDigits);
		return FilterArray;
	}

	/**
	 * Returns true when the call may continue. On a connected mobile data network with calls over
	 * it turned off, the call is rejected with 486 and ringing stops. Then, after one second,
	 * callActionPreventOver3G is broadcast with the incoming flag set, and false is returned.
	 */
	public static boolean rejectIfDataDisconnected(int callId){
		boolean phoneBlocked = true;
		if(NetworkStateManager.connState == ConnectionState.DATA_CONNCTD && NetworkStateManager.isDataConnected()){
			if(!SettingsManager.getAllowCallsOverThreeG()) {
				hangupCallWithRetry(callId, 486, null, null);
				AppConfig.accountStore.stopRinging();
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				sendBroadcastWithFlag(callActionPreventOver3G, true);
				phoneBlocked = false;
			}
		}

		return phoneBlocked;
	}

	/**
	 * True when calls are blocked: on mobile data with calls over it turned off (the rule of
	 * rejectIfDataDisconnected, without its isDataConnected check and side effects).
	 */
	public static boolean isDataDisconnected(){
		boolean phoneBlocked = false;
		if(NetworkStateManager.connState == ConnectionState.DATA_CONNCTD && !SettingsManager.getAllowCallsOverThreeG()) {
			phoneBlocked = true;
		}
		return phoneBlocked;
	}

	/**
	 * Uses the same rule as rejectIfDataDisconnected for outgoing calls: it broadcasts
	 * callActionPreventOver3G without the flag and returns false, with no call to reject.
	 */
	public static boolean checkCallCanProceed(){
		boolean callCanProceed = true;
		if(NetworkStateManager.connState == ConnectionState.DATA_CONNCTD && NetworkStateManager.isDataConnected()){
			if(!SettingsManager.getAllowCallsOverThreeG()){
				sendBroadcastAction(callActionPreventOver3G);
				callCanProceed = false;
			}
		}
		return callCanProceed;
	}

	public static void disableVideoSetting(pjsua_call_setting call_prm){
		call_prm.d(1L);
	}

	/**
	 * Loops until pjsua accepts the hangup or reports no calls. Statuses 171140 and 70015 return
	 * at once, as does a failure for a call that is missing or already CALL_ENDED. After any other
	 * failure the call is force-closed. When connected and registered, the active call is held and
	 * the thread sleeps 5000 ms; otherwise the next attempt follows immediately. Returns -1 if
	 * there were no calls at the start.
	 */
	public static int hangupCallWithRetry(int callId, long code, pj_str_t reason, pjsua_msg_data msg_data){
		// retries until pjsua accepts the hangup or no calls remain
		boolean isCallHungup = false;
		int status = -1;
		do {
			if (pjsua.call_get_count() > 0) {
				status = pjsua.call_hangup(callId, code, reason, msg_data);
				if (status == 171140 || status == 70015) {
					return status;
				} else if (status != pjsuaConstants.g) {
					logError(LOG_TAG, "Error in pjsua.call_hangup() with error code: " + status);
					SipCall closingCall = (SipCall) callIdCallTable.get(callId);
					if (closingCall == null || closingCall.getState() == CallState.CALL_ENDED) {
						return status;
					}
					forceCloseCall(callId);
					if (NetworkStateManager.isClientConnected() 
							&& RegistrationManager.registrationState.equals(RegistrationState.REGISTERED) ) {
						
						logHoldStatus();
						
						try {
							Thread.sleep(5000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				} else {
					isCallHungup = true;
				}
			} else {
				isCallHungup = true;
			}
		} while (!isCallHungup);
		
		return status;
	}
	
	/**
	 * Puts the first ACTIVE call on hold through call_set_hold and logs the status; does nothing
	 * when no call is ACTIVE.
	 */
	private static void logHoldStatus(){
		SipCall sipCall = getActiveCall();
		if(sipCall != null) {
			int status = pjsua.call_set_hold(sipCall.getCallIndex(), 		
					(pjsua_msg_data) null);
			logDebug("holdCall", "entered. status: " + status);
		}
	}
	
	/**
	 * A buddy match wins over a contact match; with neither, the number is returned unchanged.
	 */
	public static String resolveDisplayName(String number) {
		String displayName = number;
		Buddy buddy = BuddyManager.findBuddyByName(number);
		Contact contact = ContactManager2.findContactByNumber(number);
		
		if(buddy != null) {
			displayName = ContactListManager.getDisplayName((ContactItem)buddy);
		} else if(contact != null) {
			displayName = contact.getDisplayName();
		}
		
		return displayName;
	}

	/**
	 * Same lookup order as resolveDisplayName, but a buddy gives BuddyManager's name-or-id for its
	 * URI, while a contact still gives its display name.
	 */
	public static String resolveDisplayNumber(String number) {
		String displayNumber = number;
		Buddy buddy = BuddyManager.findBuddyByName(number);
		Contact contact = ContactManager2.findContactByNumber(number);
		
		if(buddy != null) {
			displayNumber = BuddyManager.getDisplayNameOrId(buddy.getUri());
		} else if(contact != null) {
			displayNumber = contact.getDisplayName();
		}
		
		return displayNumber;
	}

	/*
	 * Call broadcasts under the names that the contact and buddy screens listen for.
	 */
	public static final String callStartedAction = CallStateManager.actionInCallScreenOpen;
	public static final String callEndedAction = CallStateManager.actionCallIdle;
	/**
	 * callEndedAction and callFailedAction share CallStateManager.actionCallIdle, so receivers
	 * cannot tell them apart by action. callStateAction and callUpdateAction likewise share one
	 * name.
	 */
	public static final String callFailedAction = CallStateManager.actionCallIdle;
	public static final String callStateAction = CallStateManager.actionInCallScreenUpdateCallState;
	public static final String callUpdateAction = CallStateManager.actionInCallScreenUpdateCallState;
}
