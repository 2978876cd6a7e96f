/*
 * Switches the device's audio into and out of a call state, and provides static controls used
 * during a call. enterInCallMode saves the current audio, Wi-Fi sleep and ringer settings, takes
 * Wi-Fi and CPU locks, then applies call routing, an unmuted microphone and an initial volume.
 * exitInCallMode writes the saved values back and releases the locks; the active and stateSaved
 * flags guard both. The AudioManager, speaker flag and tone generators are static and shared by
 * the instance methods, the mute and speaker toggles, the headset handlers and the tone players.
 * The constructor must run before any static method that uses audioManager without a null check.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;

import org.pjsip.pjsua.pjsua;

public class CallAudioManager {
	private static final String wakeLockTag = AppConfig.appName;
	/**
	 * Shared with AudioFocusListener. It is set by the constructor, or lazily by the methods that
	 * check it for null.
	 */
	static AudioManager audioManager;
	/**
	 * The wanted speaker state, read by getInCallAudioMode and applyInCallAudio and cleared by
	 * reset.
	 */
	public static boolean speakerphoneOn = false;
	private static boolean microphoneMuted = false;
	/**
	 * Guarded by TonePlayerThread.class and non-null only while a DTMF tone is current.
	 */
	public static ToneGenerator dtmfTone;
	/**
	 * Set only during playRingback's blocking playback.
	 */
	public static ToneGenerator ringTone;
	public static final String headsetPlugAction = AppConfig.appTitle + "_HEADSET_PLUG_ACTION";

	/**
	 * One listener instance is reused because AudioManager matches a focus request by its
	 * listener, so abandonFocus releases the request that requestFocus made.
	 */
	static AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioFocusListener();

	/* audio manager states */
	private WifiManager.WifiLock wifiLock;
	private PowerManager.WakeLock inCallWakeLock;
	private PowerManager.WakeLock inCallPartialWakeLock;
	/**
	 * True from saveAudioState until a restore completes, so a second save cannot overwrite the
	 * values still waiting to be restored.
	 */
	private boolean stateSaved;

	private int savedWifiSleepPolicy;
	private int savedAudioMode;
	private boolean savedMicrophoneMuted;
	private boolean savedSpeakerphoneOn;
	private int savedVolume;
	private int savedRingerMode;
	private int savedRouting;

	private int savedVibrateRing;
	private int savedVibrateNotification;
	/**
	 * True between enterInCallMode and exitInCallMode, which makes repeated calls to either do
	 * nothing.
	 */
	private boolean active;

	public CallAudioManager(Context appContext) {
		stateSaved = false;
		active = false;
		// Stored statically, so creating a second instance replaces it for every static method.
		audioManager = (AudioManager) appContext.getSystemService(AppConfig.context.AUDIO_SERVICE);
		DeviceUtils.init();
	}

	public synchronized void enterInCallMode() {
		if (!this.active) {
			// Order matters: the settings are read before the locks change the Wi-Fi sleep policy
			// and before applyInCallAudio changes mode, routing, mute and volume.
			saveAudioState();
			acquireInCallLocks();
			applyInCallAudio();
			this.active = true;
		}
	}

	/**
	 * Save current audio settings so they can be restored later
	 */
	private void saveAudioState() {
		if (!stateSaved) {
			savedVibrateRing = audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
			savedVibrateNotification = audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION);
			savedRingerMode = audioManager.getRingerMode();
			savedWifiSleepPolicy = Settings.System.getInt(AppConfig.context.getContentResolver(), Settings.System.WIFI_SLEEP_POLICY, Settings.System.WIFI_SLEEP_POLICY_DEFAULT);
			// Volume is read from the same stream, and routing for the same mode, that
			// applyInCallAudio will change.
			int volStream = getVolumeStream();
			savedVolume = audioManager.getStreamVolume(volStream);
			int audioMode = getInCallAudioMode();
			// Devices on the routing API save the route for the call mode, and the others save
			// only the speakerphone flag. applyInCallAudio and restoreAudioState take the same
			// branch.
			if (DeviceUtils.usesRoutingApi()) {
				savedRouting = audioManager.getRouting(audioMode);
			} else {
				savedSpeakerphoneOn = audioManager.isSpeakerphoneOn();
			}
			savedMicrophoneMuted = audioManager.isMicrophoneMute();
			savedAudioMode = audioManager.getMode();
			stateSaved = true;
		}
	}

	/**
	 * Sets the Wi-Fi sleep policy to never before taking the locks. The value saved in
	 * saveAudioState is written back on restore.
	 */
	private void acquireInCallLocks() {
		//apply global CPU/WIFI wakelock
		Settings.System.putInt(AppConfig.context.getContentResolver(), Settings.System.WIFI_SLEEP_POLICY, Settings.System.WIFI_SLEEP_POLICY_NEVER);
		acquireWifiLock();
		acquirePartialWakeLock();
	}

	/**
	 * Acquire CPU WakeLock so we can receive calls while the screen is off
	 */
	private void acquirePartialWakeLock() {
		if (inCallPartialWakeLock == null) {
			PowerManager pm = (PowerManager) AppConfig.context.getSystemService(AppConfig.context.POWER_SERVICE);
			inCallPartialWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, wakeLockTag + "-InCallPartialWakeLock");
			// The lock is not reference counted, so one release frees it however many times
			// acquire ran. The object is kept and reused on the next call.
			inCallPartialWakeLock.setReferenceCounted(false);
		}
		if (!inCallPartialWakeLock.isHeld()) {
			inCallPartialWakeLock.acquire();
		}
	}

	/**
	 * Acquire Wifi lock to prevent wifi radio from going into power saver mode
	 */
	private void acquireWifiLock() {
		WifiManager wifiMgr = (WifiManager) AppConfig.context.getSystemService(AppConfig.context.WIFI_SERVICE);
		// The lock object is created once. Later calls only acquire it again.
		if (wifiLock == null) {
			// High-performance mode is used only from SDK 12. Older devices fall back to the full
			// Wi-Fi lock.
			int wifiMode = DeviceUtils.isSdkAtLeast(12) ? WifiManager.WIFI_MODE_FULL_HIGH_PERF : WifiManager.WIFI_MODE_FULL;
			wifiLock = wifiMgr.createWifiLock(wifiMode, wakeLockTag + "-InCallWifiLock");
			wifiLock.setReferenceCounted(false);
		}
		//only acquire the Wifilock if we are connected to a network
		WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
		// The Wi-Fi lock is taken only when the supplicant state maps to OBTAINING_IPADDR or
		// CONNECTED; for example, DISCONNECTED leaves it unheld.
		if (wifiInfo != null) {
			NetworkInfo.DetailedState wifiState = WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState());
			if (wifiState == NetworkInfo.DetailedState.OBTAINING_IPADDR ||
				wifiState == NetworkInfo.DetailedState.CONNECTED) {
				if (!wifiLock.isHeld()) {
					wifiLock.acquire();
				}
			}
			// The full wake lock depends only on the device check and a non-null connection info,
			// not on the Wi-Fi state.
			if (DeviceUtils.requiresFullWakeLock()) {
				acquireFullWakeLock();
			}
		}
	}

	private void acquireFullWakeLock() {
		if (inCallWakeLock == null) {
			PowerManager pm = (PowerManager) AppConfig.context.getSystemService(AppConfig.context.POWER_SERVICE);
			// SCREEN_DIM keeps the screen on but dimmed, and ON_AFTER_RELEASE keeps it on briefly
			// after release.
			inCallWakeLock = pm.newWakeLock(PowerManager.ON_AFTER_RELEASE | PowerManager.SCREEN_DIM_WAKE_LOCK, wakeLockTag + "-InCallWakeLock");
			inCallWakeLock.setReferenceCounted(false);
		}
		if (!inCallWakeLock.isHeld()) {
			inCallWakeLock.acquire();
		}
	}

	private static void applyInCallAudio() {
		int audioMode = getInCallAudioMode();
		// on some devices the mode is first switched to MODE_IN_CALL
		if ((audioMode != AudioManager.MODE_IN_CALL) && DeviceUtils.requiresMicrophoneRefresh()) {
			audioManager.setMode(AudioManager.MODE_IN_CALL);
		}
		audioManager.setMode(audioMode);
		/* set routing/speaker toggle */
		if (DeviceUtils.usesRoutingApi()) {
			// The route follows speakerphoneOn as it is at entry, so a speaker choice made before
			// the call carries into it.
			int route = speakerphoneOn ? AudioManager.ROUTE_SPEAKER : AudioManager.ROUTE_EARPIECE;
			audioManager.setRouting(audioMode, route, 11);
		} else {
			audioManager.setSpeakerphoneOn(speakerphoneOn ? true : false);
		}
		//unmute the microphone
		audioManager.setMicrophoneMute(false);

		//set volume to inital level
		int volStream = getVolumeStream();
		int maxVol = audioManager.getStreamMaxVolume(volStream);
		// The cast truncates: with a maximum of 5 and a level of "0.7", 5 × 0.7 = 3.5 gives volume
		// 3. A level that is not a number throws NumberFormatException.
		int initialVol = (int) (maxVol * Float.parseFloat(AppConfig.initialVolumeLevel));
		// Flags 0 means no volume UI is shown.
		audioManager.setStreamVolume(volStream, initialVol, 0);
	}

	/**
	 * With the mode workaround, this gives MODE_IN_CALL when the speaker is off and MODE_NORMAL
	 * when it is on. Without the workaround, SDK 5 or later gives MODE_NORMAL and older SDKs give
	 * MODE_IN_CALL.
	 */
	private static int getInCallAudioMode() {
		int retval = AudioManager.MODE_NORMAL;

		if (DeviceUtils.requiresModeWorkaround()) {
			if (!speakerphoneOn) {
				retval = AudioManager.MODE_IN_CALL;
			}
		} else {
			if (!DeviceUtils.isSdkAtLeast(11) && Build.DEVICE.toUpperCase().startsWith("GT-I9100")) {
			}
			retval = DeviceUtils.isSdkAtLeast(5) ? AudioManager.MODE_NORMAL : AudioManager.MODE_IN_CALL;
		}
		return retval;
	}

	/**
	 * Every save, apply and restore step uses this one stream, so they read and write the same
	 * volume.
	 */
	public static int getVolumeStream() {
		return AudioManager.STREAM_VOICE_CALL;
	}

	public synchronized void exitInCallMode() {
		// Needs both a saved state and an active call mode. If a restore throws, stateSaved stays
		// set but active is still cleared, so a later exit does nothing until the next enter.
		if (this.stateSaved) {
			if (this.active) {
				// Unmutes first; restoreAudioState then applies the saved mute state.
				audioManager.setMicrophoneMute(false);
				restoreAudioState();
				releaseLocks();
				this.active = false;
			}
		}
	}

	/**
	 * The audio mode is restored after routing and mute, before the vibrate, ringer and volume
	 * settings. stateSaved is cleared only if every
	 * setter succeeds. After an exception it stays set, and the next save keeps these values.
	 */
	private void restoreAudioState() {
		if (stateSaved) {
			//restore wifi global wakelock
			Settings.System.putInt(AppConfig.context.getContentResolver(), Settings.System.WIFI_SLEEP_POLICY, savedWifiSleepPolicy);
			try {
				int audioMode = CallAudioManager.getInCallAudioMode();
				if (DeviceUtils.usesRoutingApi()) {
					audioManager.setRouting(audioMode, savedRouting, 11);
				} else {
					audioManager.setSpeakerphoneOn(savedSpeakerphoneOn);
				}
				audioManager.setMicrophoneMute(savedMicrophoneMuted);
				audioManager.setMode(savedAudioMode);
				audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, savedVibrateRing);
				audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, savedVibrateNotification);
				audioManager.setRingerMode(savedRingerMode);
				int volStream = CallAudioManager.getVolumeStream();
				audioManager.setStreamVolume(volStream, savedVolume, 0);
				stateSaved = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Release all special locks acquired when in a call
	 */
	private void releaseLocks() {
		// Each lock is checked for null, because the full wake lock is created only on some
		// devices. Each is also checked with isHeld, because the Wi-Fi lock may never have been
		// acquired.
		if (wifiLock != null && wifiLock.isHeld()) {
			wifiLock.release();
		}
		if (inCallWakeLock != null && inCallWakeLock.isHeld()) {
			inCallWakeLock.release();
		}
		if (inCallPartialWakeLock != null && inCallPartialWakeLock.isHeld()) {
			inCallPartialWakeLock.release();
		}
	}

	/**
	 * Clears only the speaker and mute flags. The device's speaker and microphone stay as they
	 * are.
	 */
	public static void reset() {
		microphoneMuted = false;
		speakerphoneOn = false;
	}

	public static void adjustVolume(int stream, int direction, int flags) {
		audioManager.adjustStreamVolume(stream, direction, flags);
	}

	/**
	 * Decides from the device's mute state, not from the microphoneMuted field.
	 */
	public static void toggleMute() {
		if (audioManager.isMicrophoneMute()) {
			unmute();
		} else {
			mute();
		}
	}

	public static boolean isMuted() {
		return audioManager.isMicrophoneMute();
	}

	public static void unmute() {
		audioManager.setMicrophoneMute(false);
		microphoneMuted = false;
		// The stack's receive level is restored only when the stack is running and a call exists.
		// The configured level string is parsed on each call.
		if (StackManager.isStarted() && pjsua.call_get_count() > 0) {
			float micLvl = Float.parseFloat(AppConfig.microphoneSignalLevel);
			pjsua.conf_adjust_rx_level(0, micLvl);
		}
		CallNotifier.postNotification(3, null, 0, 0);
	}

	public static void mute() {
		audioManager.setMicrophoneMute(true);
		microphoneMuted = true;
		// Unlike unmute, this sets the receive level of port 0 to 0 without checking the stack
		// state.
		pjsua.conf_adjust_rx_level(0, 0.0F);
		CallNotifier.postNotification(3, AppConfig.resources.getString(StringIds.microphoneMutedNotice), DrawableRes.microphoneMutedIcon, 0);
	}

	private static void refreshMute() {
		// The mute state is read before the sound device is closed and reopened. It is then
		// applied again through mute or unmute, so it survives the restart.
		boolean wasMuted = audioManager.isMicrophoneMute();
		pjsua.set_no_snd_dev();
		pjsua.set_snd_dev(0, 0);
		if (wasMuted) {
			mute();
		} else {
			unmute();
		}
	}

	public static boolean isSpeakerOn() {
		return audioManager.isSpeakerphoneOn();
	}

	public static void toggleSpeaker() {
		if (DeviceUtils.requiresMicrophoneRefresh()) {
			refreshMute();
		}
		if (audioManager == null) {
			audioManager = (AudioManager) AppConfig.context.getSystemService(AppConfig.context.AUDIO_SERVICE);
		}
		// Turning off goes through speakerOff and turning on through speakerOn. Each checks the
		// device state again and only then posts notification 4.
		if (audioManager.isSpeakerphoneOn()) {
			speakerOff();
		} else {
			speakerOn();
		}
	}

	public static void speakerOff() {
		logEvent("toggleSpeakerphoneOff", "entered");
		if (audioManager == null) {
			audioManager = (AudioManager) AppConfig.context.getSystemService(AppConfig.context.AUDIO_SERVICE);
		}
		if (audioManager.isSpeakerphoneOn()) {
			audioManager.setSpeakerphoneOn(false);
			speakerphoneOn = false;
			CallNotifier.postNotification(4, null, 0, 0);
		}
	}

	public static void speakerOn() {
		if (audioManager == null) {
			audioManager = (AudioManager) AppConfig.context.getSystemService(AppConfig.context.AUDIO_SERVICE);
		}

		logEvent("toggleSpeakerphoneOn", "entered");
		if (!audioManager.isSpeakerphoneOn()) { //only toggle if currently off
			audioManager.setSpeakerphoneOn(true);
			speakerphoneOn = true;
			CallNotifier.postNotification(4, AppConfig.resources.getString(StringIds.speakerOnNotice), DrawableRes.speakerOnIcon, 0);
		}
	}

	public static synchronized void setProximityEnabled(boolean enabled) {
		if (enabled) {
			Ringer.startRingbackTone();
		} else {
			Ringer.stopRingbackTone();
		}
	}

	public static synchronized void playRingback(boolean stateChanged) {
		// A start is ignored while a ringback generator exists. A start plays tone type 22 at
		// volume 80 of 100 for 5 s on the calling thread, holding the class lock the whole time,
		// then releases the generator and clears the field.
		if (stateChanged && ringTone == null) {
			ringTone = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, 80);
			ringTone.startTone(22);
			SystemClock.sleep(5000);
			ringTone.stopTone();
			ringTone.release();
			ringTone = null;
		} else if (!stateChanged && ringTone != null) {
			ringTone.stopTone();
			ringTone.release();
			ringTone = null;
		}
	}

	/**
	 * Starts or stops a tone on a separate thread.
	 * @param digit
	 * @param toneDurationTimeMillis
	 * @param audioStream
	 * @param startTone
	 */
	public static synchronized void playDtmfTone(int digit, int toneDurationTimeMillis, int audioStream, boolean startTone) {
		// Only startTone, digit and duration are passed on, and the digit becomes the
		// ToneGenerator tone type. The method returns at once because the tone plays on its own
		// thread.
		new TonePlayerThread(startTone, digit, toneDurationTimeMillis).start();
	}

	/**
	 * A new MediaPlayer is created for each call. It plays only when the notification stream
	 * volume is non-zero, and is released unplayed when the sound cannot be set or prepared.
	 */
	public static synchronized void playRingtone() {
		Uri ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		MediaPlayer ringtonePlayer = new MediaPlayer();
		try {
			ringtonePlayer.setDataSource(AppConfig.context, ringtone);
		} catch (Exception e2) {
			e2.printStackTrace();
			ringtonePlayer.release();
			return;
		}
		AudioManager ringtoneAudioManager = (AudioManager) AppConfig.context.getSystemService(AppConfig.context.AUDIO_SERVICE);
		if (ringtoneAudioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
			ringtonePlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
			ringtonePlayer.setLooping(false);
			// The player is held only in a local variable, so it is released here when playback
			// ends.
			ringtonePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			try {
				ringtonePlayer.prepare();
			} catch (Exception e) {
				e.printStackTrace();
				ringtonePlayer.release();
				return;
			}
			ringtonePlayer.start();
		} else {
			ringtonePlayer.release();
		}
	}

	public static void onHeadsetPlugged() {
		logEvent("onHeadsetPlugged", "entered");
		if (audioManager == null) {
			audioManager = (AudioManager) AppConfig.context.getSystemService(AppConfig.context.AUDIO_SERVICE);
		}
		if (audioManager.isSpeakerphoneOn()) {
			// The speaker is on at this point, so toggleSpeaker turns it off.
			toggleSpeaker(); //this will broadcast removal of speaker notification
			Utils.sendBroadcastAction(CallManager.inCallScreenUpdateAction);
		}

		// Plugging in a headset while ringing moves the mode from RINGTONE to IN_CALL.
		// onHeadsetUnplugged switches back to RINGTONE if Ringer is still ringing.
		if (audioManager.getMode() == audioManager.MODE_RINGTONE) {
			audioManager.setMode(android.media.AudioManager.MODE_IN_CALL);
		}
	}

	public static void onHeadsetUnplugged() {
		logEvent("onHeadsetUnplugged", "entered");
		if (audioManager == null) {
			audioManager = (AudioManager) AppConfig.context.getSystemService(AppConfig.context.AUDIO_SERVICE);
		}

		if (Ringer.isRinging()) {
			audioManager.setMode(audioManager.MODE_RINGTONE);
		}
	}

	static void logEvent(String method, String msg) {
	}

	public static void abandonFocus() {
		if (audioManager == null) {
			audioManager = (AudioManager) AppConfig.context.getSystemService(AppConfig.context.AUDIO_SERVICE);
		}
		audioManager.abandonAudioFocus(audioFocusListener);
	}

	public static void requestFocus() {
		if (audioManager == null) {
			audioManager = (AudioManager) AppConfig.context.getSystemService(AppConfig.context.AUDIO_SERVICE);
		}
		// Requests transient focus on the music stream. The listener abandons it on a permanent
		// loss, and abandonFocus abandons it on demand.
		audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
	}
}
