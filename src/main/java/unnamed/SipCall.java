package unnamed;

import android.graphics.Bitmap;
import android.text.TextUtils;

import org.pjsip.pjsua.pjsip_event;
import org.pjsip.pjsua.pjsip_inv_state;
import org.pjsip.pjsua.pjsua;
import org.pjsip.pjsua.pjsuaConstants;
import org.pjsip.pjsua.pjsua_call_info;

/**
 * Holds the state of one SIP call. An outgoing call keeps its number in dialedNumber and an
 * incoming call in incomingNumber; the other field stays null.
 */
public class SipCall {
	private boolean muted = false;
	private boolean onHold = false;
	private boolean recording = false;
	private CallState previousState;
	public long timestamp;
	private CallErrorInfo callUi;
	private boolean ringing;
	private boolean transferring;
	private long lastUpdate;
	private long connectTime;
	private boolean localHold;
	private boolean remoteHold;
	private CallNetworkType networkType;
	private String displayName;
	private String sipUri;
	private boolean dialing = false;
	private int statusCode = 0;
	private int retryCount;
	private boolean ended;
	private boolean started;
	private boolean uriCall;

	private CallState state;
	private String callerId;
	private int callIndex;
	private pjsip_inv_state inviteState;
	private String dialedNumber;
	private String incomingNumber;
	private Bitmap photo;
	private CallDirection direction;
	private pjsua_call_info callInfo;
	private CallOptions callOptions;
	private static final String TAG = AppConfig.appName;
	private static DtmfPlayer dtmfTone;
	private pjsip_event lastEvent;
	private boolean mediaActive;

	public SipCall() {
		setStarted(false);
		this.ringing = false;
		this.transferring = false;
		this.retryCount = 0;
	}

	/**
	 * idx becomes callIndex, which CallTimeoutTask and CallEndedThread pass to CallManager to find
	 * this call.
	 */
	public SipCall(int idx, String number, CallDirection enDirection) {
		setStarted(false);
		this.callIndex = idx;
		this.direction = enDirection;
		this.ringing = false;
		this.transferring = false;
		this.retryCount = 0;

		if (enDirection == CallDirection.OUTGOING) {
			this.dialedNumber = number;
		} else {
			this.incomingNumber = number;
		}
	}

	/**
	 * Creates a call without a call index; marks it as a URI call.
	 * @param number
	 * @param enDirection
	 */
	public SipCall(String number, CallDirection enDirection) {
		// callIndex stays 0 until setCallIndex is called. transferring keeps its default of false.
		setStarted(false);
		this.direction = enDirection;
		this.ringing = false;
		this.uriCall = true;
		this.retryCount = 0;

		if (enDirection == CallDirection.OUTGOING) {
			this.dialedNumber = number;
		} else {
			this.incomingNumber = number;
		}
	}

	/**
	 * Update call states from the stack's call info
	 */
	public void updateCallState(int callId) {
		// A new call info object is filled on every update. A status other than pjsuaConstants.g
		// is only logged, and the fields are still read afterwards. Only when the status text is
		// empty is an exception from reading the code ignored.
		log("updateCallStates", "entered");
		int status;
		callInfo = new pjsua_call_info();
		status = pjsua.call_get_info(callId, callInfo);
		if (status != pjsuaConstants.g) {
			logError(TAG, "Error in pjsua_call_get_info() with error code: " + status);
		}
		inviteState = callInfo.c();
		String text = Utils.pjStrToString(callInfo.e());
		if (!TextUtils.isEmpty(text)) {
			statusCode = callInfo.d().a();
			log("updateCallStates", "status: " + text + ", code: " + statusCode);
		} else {
			try {
				statusCode = callInfo.d().a();
				log("updateCallStates", "status: " + text + ", code: " + statusCode);
			} catch (Exception e) {
				//ignore
			}
		}

	}

	/**
	 * The static DtmfPlayer is built once, with the first callId, and is reused for every later
	 * call, which its tone port is connected to before the digit plays.
	 */
	public static void playDtmf(char digit, int callId) {
		if (!AppConfig.use101RtpEvent) {
			log("playDtmf", "playing inband DTMF tone: " + digit);
			if (dtmfTone == null) {
				dtmfTone = new DtmfPlayer(callId);
			} else {
				dtmfTone.connectToCall(callId);
			}

			DtmfPlayer.playDtmfDigit(digit);
		} else {
			log("playDtmf", "playing outband DTMF tone: " + digit);
			int status = pjsua.call_dial_dtmf(callId, pjsua.pj_str_copy(String.valueOf(digit)));
			// A status other than pjsuaConstants.g is logged and nothing else is done.
			if (status != pjsuaConstants.g) {
				log("playDtmf", "Unable to send DTMF, status: " + status);
			} else {
				log("playDtmf", "DTMF digits enqueued for transmission");
			}
		}

	}

	/**
	 * Allow an invite state check 
	 * @return
	 */
	public pjsip_inv_state getInviteState() {
		log("getInviteState", "entered");
		return inviteState;
	}

	/**
	 * @return the callIndex
	 */
	public int getCallIndex() {
		return callIndex;
	}

	/**
	 * @param callIndex the callIndex to set
	 */
	public void setCallIndex(int callIndex) {
		this.callIndex = callIndex;
	}

	/**
	 * @return the number
	 */
	public String getDialedNumber() {
		return dialedNumber;
	}

	/**
	 * @return the direction
	 */
	public CallDirection getDirection() {
		return direction;
	}

	/**
	 * @param direction the direction to set
	 */
	public void setDirection(CallDirection direction) {
		this.direction = direction;
	}

	/**
	 * @return the started
	 */
	public boolean hasStarted() {
		return started;
	}

	/**
	 * @param started the started to set
	 */
	public void setStarted(boolean started) {
		this.started = started;
	}

	/**
	 * Store the last event that occured on the call.
	 * @param e
	 */
	public void setLastEvent(pjsip_event e) {
		log("setLastEvent", "entered");
		this.lastEvent = e;
	}

	/**
	 * The value is 0 until updateCallState sets it.
	 */
	public int getLastStatusCode() {
		log("getLastStatusCode", "entered");
		return this.statusCode;
	}

	/**
	 * This writes lastUpdate, not the public timestamp field.
	 */
	public void setTimestamp(long timestamp) {
		this.lastUpdate = timestamp;
	}

	/**
	 * @return the state
	 */
	public CallState getState() {
		return state;
	}

	/**
	 * @param state the state to set
	 */
	public void setState(CallState state) {
		// A null state throws NullPointerException in the log line.
		this.state = state;
		log("setState", "new call state is: " + state.toString());
	}

	/**
	 * @param callOptions the callOptions to set
	 */
	public void setCallOptions(CallOptions callOptions) {
		this.callOptions = callOptions;
	}

	/**
	 * @return the callOptions
	 */
	public CallOptions getCallOptions() {
		return callOptions;
	}

	/**
	 * @return the incomingNumber
	 */
	public String getIncomingNumber() {
		return incomingNumber;
	}

	/**
	 * @param displayName the displayName to set
	 */
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * @param sipUri the sipUri to set
	 */
	public void setSipUri(String sipUri) {
		this.sipUri = sipUri;
	}

	/**
	 * @return the callerId
	 */
	public String getCallerId() {
		return callerId;
	}

	/**
	 * @param callerId the callerId to set
	 */
	public void setCallerId(String callerId) {
		this.callerId = callerId;
	}

	/**
	 * @return the photo
	 */
	public Bitmap getPhoto() {
		return photo;
	}

	/**
	 * @param photo the photo to set
	 */
	public void setPhoto(Bitmap photo) {
		this.photo = photo;
	}

	/**
	 * @return the previous state
	 */
	public CallState getPreviousState() {
		return previousState;
	}

	/**
	 * @param previousState the previous state to set
	 */
	public void setPreviousState(CallState previousState) {
		this.previousState = previousState;
	}

	/**
	 * @return the callUi
	 */
	public CallErrorInfo getCallUi() {
		// SIP 480 (Temporarily Unavailable) replaces the message on the existing callUi each time
		// it is read. When callUi is null nothing changes.
		if (this.getLastStatusCode() == 480 && callUi != null) {
			callUi.setMessage(AppConfig.resources.getString(StringIds.temporarilyUnavailableMessage));
		}
		return callUi;
	}

	/**
	 * @param callUi the callUi to set
	 */
	public void setCallUi(CallErrorInfo callUi) {
		this.callUi = callUi;
	}

	/**
	 * @return the ringing
	 */
	public boolean isRinging() {
		return ringing;
	}

	/**
	 * @param ringing the ringing to set
	 */
	public void setRinging(boolean ringing) {
		this.ringing = ringing;
	}

	public void setUriCall(boolean uriCall) {
		this.uriCall = uriCall;
	}

	/**
	 * @return the transferring
	 */
	public boolean isTransferring() {
		return transferring;
	}

	/**
	 * @param transferring the transferring to set
	 */
	public void setTransferring(boolean transferring) {
		this.transferring = transferring;
	}

	/**
	 * @param recording the recording to set
	 */
	public void setRecording(boolean recording) {
		this.recording = recording;
	}

	/**
	 * @return the muted
	 */
	public boolean isMuted() {
		return muted;
	}

	/**
	 * @param muted the muted to set
	 */
	public void setMuted(boolean muted) {
		this.muted = muted;
	}

	/**
	 * @return the onHold
	 */
	public boolean isOnHold() {
		return onHold;
	}

	/**
	 * @param onHold the onHold to set
	 */
	public void setOnHold(boolean onHold) {
		this.onHold = onHold;
	}

	/**
	 * @return the localHold
	 */
	public boolean isLocalHold() {
		return localHold;
	}

	/**
	 * @param localHold the localHold to set
	 */
	public void setLocalHold(boolean localHold) {
		this.localHold = localHold;
	}

	/**
	 * @return the remoteHold
	 */
	public boolean isRemoteHold() {
		return remoteHold;
	}

	/**
	 * @param remoteHold the remoteHold to set
	 */
	public void setRemoteHold(boolean remoteHold) {
		this.remoteHold = remoteHold;
	}

	/**
	 * @param networkType the networkType to set
	 */
	public void setNetworkType(CallNetworkType networkType) {
		this.networkType = networkType;
	}

	/**
	 * @return the networkType
	 */
	public CallNetworkType getNetworkType() {
		return this.networkType;
	}

	/**
	 * @return the connectTime
	 */
	public long getConnectTime() {
		return connectTime;
	}

	/**
	 * @param connectTime the connectTime to set
	 */
	public void setConnectTime(long connectTime) {
		this.connectTime = connectTime;
	}

	public boolean hasMedia() {
		return mediaActive;
	}

	public void setMediaActive(boolean mediaActive) {
		this.mediaActive = mediaActive;
	}

	/**
	 * Empty, so log messages are built and then discarded.
	 */
	private static void log(String method, String msg) {
	}

	private static void logError(String method, String msg) {
	}

	public void setEnded(boolean b) {
		ended = b;
	}

	public boolean isEnded() {
		return this.ended;
	}

	private boolean videoCall;
	private boolean connected;
	private CallerInfoTarget connection;

	/** True while the call carries (or is to carry) video. */
	public boolean isVideoCall() {
		return videoCall;
	}

	public void setVideoCall(boolean videoCall) {
		this.videoCall = videoCall;
	}

	/** Same as isVideoCall; read by the media stream screen. */
	public boolean hasVideo() {
		return videoCall;
	}

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	/**
	 * The caller lookup state of this call; made on first use from the other party's number (the
	 * number of a dialled SIP address, so that the card finds the contact as for a dialled number).
	 */
	public CallerInfoTarget getConnection() {
		if (connection == null) {
			connection = new CallerInfoTarget();
			connection.setNumber(direction == CallDirection.INCOMING ? incomingNumber : Utils.extractNumber(dialedNumber));
			connection.setCallerInfo(this);
			connection.setTimestamp(System.currentTimeMillis());
		}
		return connection;
	}

	/** A free (on-net) call shows the special card title. */
	public boolean hasSpecialTitle() {
		return networkType == CallNetworkType.FREE;
	}

	/** A mobile (off-net) call shows the alternate card title. */
	public boolean hasAlternateTitle() {
		return networkType == CallNetworkType.MOBILE;
	}

	/** The media bandwidth of the call in kbit/s; 0 when not known (the caller then uses its cap). */
	public int getBitrate() {
		return 0;
	}

	private boolean videoPending;
	private boolean videoActive;

	/** True while video has been asked for but the media stream screen has not opened a camera yet. */
	public boolean isVideoPending() {
		return videoPending;
	}

	public void setVideoPending(boolean videoPending) {
		this.videoPending = videoPending;
	}

	/** True while this side sends camera video (a camera is open), false when the camera is off. */
	public void setVideoActive(boolean videoActive) {
		this.videoActive = videoActive;
	}
}
