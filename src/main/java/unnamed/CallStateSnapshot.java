/*
 * Captures the button-relevant state behind the in-call screen. It reads the given call's state,
 * CallManager's call table and active/held flags, the audio manager's speaker and mute flags, and
 * the screen's own dialpad and active-call checks. Each update call overwrites every public flag,
 * so the fields only mean something after update has run, which also sets ready and snapshotValid.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;

import tj.tcell.client.android.phone.common.ui.call.InCallScreen;

public class CallStateSnapshot {
	private InCallScreen screen;
	public boolean ready;
	public boolean speakerOn;
	public boolean hasActiveCall;
	public boolean canSwapCalls;
	public boolean dialpadShown;
	public boolean conferenceable;
	public boolean onHold;
	public boolean holdEnabled;
	public boolean muted;
	public boolean keypadEnabled;
	public boolean isActive;
	public boolean snapshotValid;

	public CallStateSnapshot(InCallScreen screen) {
		this.screen = screen;
	}

	public void update(SipCall call) {
		CallState callState = call.getState();
		boolean holdActivated = SettingsManager
				.getPrefixedBoolean("activate_call_hold");

		// Hold is offered only when the hold setting is on and exactly two calls exist, with one
		// active and one held, or with the foreground call held either locally or remotely.
		if (holdActivated) {
			if (CallManager.callIdCallTable.size() == 2) {
				if (((CallManager.hasActiveCall()) && (CallManager
						.hasHeldCall()))
						|| (CallManager.foregroundCall.getState() == CallState.REMOTELY_HELD)
						|| (CallManager.foregroundCall.getState() == CallState.LOCALLY_HELD))
					this.holdEnabled = true;
				else
					this.holdEnabled = false;
			} else
				this.holdEnabled = false;
		} else {
			this.holdEnabled = false;
		}

		this.ready = true;

		AudioManager audioManager = (AudioManager) AppConfig.context
				.getSystemService(Context.AUDIO_SERVICE);

		if (audioManager.isSpeakerphoneOn()) {
			this.speakerOn = true;
		} else {
			this.speakerOn = false;
		}

		if (callState == CallState.ACTIVE) {
			this.hasActiveCall = true;
			this.isActive = true;

			// Conference is marked possible only for an active call whose foreground call is also
			// ringing.
			if (CallManager.foregroundCall.isRinging()) {
				this.conferenceable = true;
			} else {
				this.conferenceable = false;
			}
		} else {
			this.hasActiveCall = false;
			this.isActive = false;
			this.conferenceable = false;
		}

		if (audioManager.isMicrophoneMute()) {
			this.muted = true;
		} else {
			this.muted = false;
		}

		// keypadEnabled follows the screen's own active-call check, not the state of the call
		// passed in.
		this.keypadEnabled = screen.hasActiveCall();
		this.dialpadShown = screen.isDialpadShown();
		this.snapshotValid = true;

		// Example: one held call and no active call gives onHold true and so canSwapCalls true;
		// one active plus one held gives both false.
		this.onHold = ((CallManager.hasHeldCall()) && (!CallManager.hasActiveCall()));

		this.canSwapCalls = (((CallManager.hasActiveCall()) && (!CallManager
				.hasHeldCall())) || (this.onHold));
	}
}
