/*
 * Reacts to system telephony state changes by adjusting audio settings and CallManager's static
 * flags according to whether the app currently has an active call. On off-hook it always starts a
 * CallStartThread, which hangs up the app's single call on a separate thread.
 */
package unnamed;

import android.media.AudioManager;
import android.telephony.PhoneStateListener;

import tj.tcell.client.android.phone.common.ui.call.Client;

public class PhoneStateChangeListener extends PhoneStateListener {
    final Client client;

    public PhoneStateChangeListener(Client client) {
        this.client = client;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        Client.logEvent("onCallStateChanged", "PhoneStateListener.onCallStateChanged: " + state + ", '" + incomingNumber + "'");
        // Only IDLE or ACTIVE is derived here, from whether CallManager reports an active call.
        CallState callManagerState = CallState.IDLE;
        if (CallManager.getActiveCall() != null) {
            callManagerState = CallState.ACTIVE;
        }
        AudioManager audioManager = (AudioManager) this.client.getSystemService("audio");
        // Any exception raised while handling a state is caught and discarded.
        try {
            switch (state) {
                // Idle: speakerphone is reapplied if it was on, and both CallManager flags are
                // cleared.
                case 0: // CALL_STATE_IDLE
                    if (CallAudioManager.speakerphoneOn) {
                        CallAudioManager.speakerOn();
                    }
                    CallManager.dataConnectionBlocked = false;
                    CallManager.hasActiveCallFlag = false;
                    return;
                // Ringing: the app's own ringing stops; with an active app call the ringer goes
                // silent (mode 0 is RINGER_MODE_SILENT) and ringback plays.
                case 1: // CALL_STATE_RINGING
                    Client.logEvent("onCallStateChanged", "CALL_STATE_RINGING");
                    CallManager.hasActiveCallFlag = true;
                    AppConfig.accountStore.stopRinging();
                    if (callManagerState == CallState.ACTIVE) {
                        audioManager.setRingerMode(0);
                        CallAudioManager.playRingback(true);
                        return;
                    }
                    return;
                // Off-hook: the data connection is marked blocked and the app's ringing stops
                // before the call is hung up.
                case 2: // CALL_STATE_OFFHOOK
                    Client.logEvent("onCallStateChanged", "telephone state: CALL_STATE_OFFHOOK. client state: " + callManagerState);
                    CallManager.dataConnectionBlocked = true;
                    CallManager.hasActiveCallFlag = false;
                    AppConfig.accountStore.stopRinging();
                    switch (callManagerState) {
                        case ACTIVE:
                        case ACTIVE_VIDEO:
                            CallAudioManager.playRingback(false);
                            // Ringer mode 2 is RINGER_MODE_NORMAL and audio mode 2 is
                            // MODE_IN_CALL; the speaker is then switched on and straight off, in
                            // that order.
                            audioManager.setRingerMode(2);
                            new CallStartThread(this.client).start();
                            audioManager.setMode(2);
                            CallAudioManager.speakerOn();
                            CallAudioManager.speakerOff();
                            return;
                        default:
                            new CallStartThread(this.client).start();
                            return;
                    }
                default:
                    Client.logEvent("onCallStateChanged", "Unknown phone state=" + state);
                    return;
            }
        } catch (Exception e) {
        }
    }
}
