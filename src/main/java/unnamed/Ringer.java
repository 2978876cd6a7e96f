/*
 * Plays the incoming-call alert and the outgoing ringback tone. Ringing runs a vibration thread
 * plus either a Ringtone or the shared MediaPlayer, chosen by DeviceUtils.useMediaPlayer(). The
 * sound is picked per account from default shared preferences, as the bundled app sound or a
 * stored phone ringtone uri. The player, audio manager, ringtones and flags are static, so every
 * instance shares them. Ringback also goes through that player, so a Ringer must exist before the
 * static ringback methods run.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.preference.PreferenceManager;

public class Ringer {
    
	/**
	 * Package-private because VibrateThread calls it directly.
	 */
	Vibrator vibrator;
	private VibrateThread vibrateThread;
	private static Ringtone ringtone = null;
	/**
	 * The one player for both ringing and ringback; loading either resets it and drops the other.
	 */
	public static MediaPlayer mediaPlayer = null;
	private static Ringtone ringbackTone = null;
	private static AudioManager audioManager;
	private RingtoneManager ringtoneManager;
	private static boolean isRinging;
	private static boolean isRingbackPlaying;

	private static final String tag = AppConfig.appName;

	/**
	 * Return the uri of the app default ringtone
	 * 
	 * @return
	 */
	private static Uri getAppDefaultRingtoneUri() {
		int soundid = ResIdsColor.quaternaryId;
		String string = ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
				+ AppConfig.packageName + "/";
		Uri uri = Uri.parse(string + soundid);
		return uri;
	}

	/**
	 * Return the app default ringtone
	 * 
	 * @return
	 */
	private static Ringtone getAppDefaultRingtone() {
		int soundid = ResIdsColor.quaternaryId;
		String string = ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
				+ AppConfig.packageName + "/";
		Uri uri = Uri.parse(string + soundid);
		Ringtone ringtone = RingtoneManager.getRingtone(AppConfig.context, uri);
		ringtone.setStreamType(AudioManager.STREAM_RING);
		return ringtone;
	}

	/**
	 * Each new instance replaces the static player, ringtones and audio manager for all instances
	 * and clears both flags.
	 */
	public Ringer(Context context) {
		ringtoneManager = new RingtoneManager(context);
		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		mediaPlayer = new MediaPlayer();
		ringtone = getAppDefaultRingtone();
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		isRinging = false;
		ringbackTone = getRingbackRingtone();
		isRingbackPlaying = false;
	}

	// Ringing methods

	public void startRinging(String accountId) {

		// While a data block or an active call is flagged, nothing happens, not even audio focus.
		if (CallManager.dataConnectionBlocked
				|| CallManager.hasActiveCallFlag) {
			return;
		}

		synchronized (this) {

			// Set before the silent check, so isRinging() reports true and focus is requested even
			// when nothing sounds.
			isRinging = true;
			int ringerMode = audioManager.getRingerMode();
			log("startRinging", "ringerMode: " + ringerMode);
			// request the audio focus
			CallAudioManager.requestFocus();
			if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
				return;
			}

			// Vibration is decided apart from sound: it runs in vibrate mode or when the ringer
			// vibrate setting is on, in normal mode too.
			startVibration(ringerMode);

			if ((ringerMode != AudioManager.RINGER_MODE_VIBRATE)) {

				int ring2StreamVolume = audioManager
						.getStreamVolume(AudioManager.STREAM_RING);
				// Sound needs normal mode and a nonzero ring volume; at volume 0 the phone may
				// still vibrate but stays quiet.
				if (ring2StreamVolume != 0) {

					if (DeviceUtils.useMediaPlayer()) {
						startRingtoneByMediaPlayer(accountId);
					} else {
						startRingtone(accountId);
					}
				}
			}
		}
	}

	/**
	 * stopRinging must take the same useMediaPlayer branch as startRinging did, or the other sound
	 * object is the one stopped.
	 */
	public void stopRinging() {

		synchronized (this) {
			isRinging = false;
			stopVibration();
			if (DeviceUtils.useMediaPlayer()) {
				stopRingtoneByMediaPlayer();
			} else {
				stopRingtone();

			}
		}
	}

	public static boolean isRinging() {
		return isRinging;
	}

	private static Ringtone getRingbackRingtone() {
		int soundid = ResIdsColor.tertiaryId;
		String string = ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
				+ AppConfig.packageName + "/";
		Uri uri = Uri.parse(string + soundid);
		Ringtone ringtone = RingtoneManager.getRingtone(AppConfig.context, uri);
		// Ringback goes to the voice-call stream, unlike the incoming ringtone on the ring stream.
		ringtone.setStreamType(AudioManager.STREAM_VOICE_CALL);
		return ringtone;
	}

	private static Uri getRingbackRingtoneUri() {
		int soundid = ResIdsColor.tertiaryId;
		String string = ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
				+ AppConfig.packageName + "/";
		Uri uri = Uri.parse(string + soundid);
		return uri;
	}

	public static void startRingbackTone() {

		// Static methods lock the app context, not an instance.
		synchronized (AppConfig.context) {
			isRingbackPlaying = true;
			log("startRingbackTone", "entered");

			startRingbackToneViaMediaPlayer();
		}
	}

	public static void stopRingbackTone() {

		synchronized (AppConfig.context) {

			isRingbackPlaying = false;
			stopRingbackByMediaPlayer();
		}
	}

	private static void startRingbackToneViaMediaPlayer() {

		log("startRingbackToneViaMediaPlayer", "entered");
		Uri ringbackToneUri = getRingbackRingtoneUri();

		if (ringbackToneUri != null) {
			Ringer.playRingbackTone(ringbackToneUri);
		}
	}

	/**
	 * Resets the shared player, then loads the uri synchronously with prepare(); if any step
	 * throws, mediaPlayerPrepared stays false and the caller skips start().
	 */
	private static void prepareMediaPlayerForRingback(Uri uri) {

		log("prepareMediaPlayerForRingback", "entered");
		mediaPlayerPrepared = false;
		mediaPlayer.reset();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
		try {
			mediaPlayer.setDataSource(AppConfig.context, uri);
			mediaPlayer.prepare();
			mediaPlayerPrepared = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void playRingbackTone(Uri uri) {

		Ringer.prepareMediaPlayerForRingback(uri);
		// After reset and prepare the player is not playing, so start runs once prepare succeeded.
		if (mediaPlayerPrepared && !mediaPlayer.isPlaying()) {
			mediaPlayer.start();
		}
	}

	/**
	 * Stops only a playing player; the next play resets it before loading again.
	 */
	private static void stopRingbackByMediaPlayer() {

		log("stopRingtoneByMediaPlayer", "entered");
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
		}
	}

	/**
	 * The argument is the ringer mode. At most one thread runs: while vibrateThread is set,
	 * further calls do nothing.
	 */
	private void startVibration(int vibrationSetting) {

		int vibrate = 0;
		vibrate = audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
		if (vibrateThread == null) {
			if (vibrate == AudioManager.VIBRATE_SETTING_ON
					|| vibrationSetting == AudioManager.RINGER_MODE_VIBRATE) {
				vibrateThread = new VibrateThread(this);
				vibrateThread.start();
			}
		}
	}

	/**
	 * The interrupt ends the thread's sleep loop; join waits at most 250 ms, and the field is
	 * cleared either way so a later start makes a new thread.
	 */
	private void stopVibration() {
		if (vibrateThread != null) {
			vibrateThread.interrupt();
			try {
				vibrateThread.join(250);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			vibrateThread = null;
		}
	}

	private void startRingtone(String accountId) {
		// Looks up the account's ringtone on each start, replacing the one built in the
		// constructor.
		ringtone = getSelectedRingtone(accountId);
		if (ringtone != null) {
			// With a wired headset the mode is set to in-call instead of ringtone.
			if (audioManager.isWiredHeadsetOn()) {
				audioManager.setMode(AudioManager.MODE_IN_CALL);
			} else {
				// Set the audio mode to ringtone
				audioManager.setMode(AudioManager.MODE_RINGTONE);
			}
			if (!ringtone.isPlaying()) {
				ringtone.play();
			}
		}
	}

	private void stopRingtone() {
		// Acts only when the held ringtone is still playing.
		if (ringtone != null && ringtone.isPlaying()) {

			ringtoneManager.stopPreviousRingtone();
			ringtone.stop();
		}
	}

	private void startRingtoneByMediaPlayer(String accountId) {

		log("startRingtoneByMediaPlayer", "entered");
		Uri ringtoneUri = getSelectedRingtoneUri(accountId);
		
		// A null uri, from an unknown ringtone type, plays nothing and leaves the audio mode
		// unchanged.
		if (ringtoneUri != null) {
			if (audioManager.isWiredHeadsetOn()) {
				audioManager.setMode(AudioManager.MODE_IN_CALL);
			} else {
				// Set the audio mode to ringtone
				audioManager.setMode(AudioManager.MODE_RINGTONE);
			}

			playRingtoneByMediaPlayer(ringtoneUri);
		}
	}

	/**
	 * Shared by both prepare methods: false before each load and true only after prepare()
	 * returns.
	 */
	private static boolean mediaPlayerPrepared;

	/**
	 * Same steps as the ringback preparation, but on the ring stream.
	 */
	private void prepareMediaPlayer(Uri uri) {

		log("prepareMediaPlayer", "entered");
		mediaPlayerPrepared = false;
		mediaPlayer.reset();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
		try {
			mediaPlayer.setDataSource(AppConfig.context, uri);
			mediaPlayer.prepare();
			mediaPlayerPrepared = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void playRingtoneByMediaPlayer(Uri uri) {

		prepareMediaPlayer(uri);
		if (mediaPlayerPrepared && !mediaPlayer.isPlaying()) {
			mediaPlayer.start();
		}
	}

	private void stopRingtoneByMediaPlayer() {

		log("stopRingtoneByMediaPlayer", "entered");
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
		}
	}

	public static Uri getPhoneRingtoneUri(String accountId) {

		Context context = AppConfig.context;
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);

		// Key is "<registeredAccount>_<accountId>_phoneRingtoneUri"; for example, "a" and "7" give
		// "a_7_phoneRingtoneUri". When unset, the system default ringtone uri is returned.
		String storedPhoneRingtoneUri  = settings.getString(
				AccountManager.registeredAccount+"_"+accountId+"_phoneRingtoneUri",
				"DEFAULT_RINGTONE_URI");
		if ("DEFAULT_RINGTONE_URI".equals(storedPhoneRingtoneUri)) {
			return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		}

		// Any other stored string is parsed as is; an invalid value is not detected here.
		Uri uri = Uri.parse(storedPhoneRingtoneUri);
		return uri;
	}

	/**
	 * Uses the same key scheme with suffix _ringtoneType; an account with nothing stored gets the
	 * app type, so the bundled sound.
	 */
	public static String getRingtoneType(String accountId) {

		Context context = AppConfig.context;
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);

		String ringtoneType = settings.getString(
				AccountManager.registeredAccount+"_"+accountId+"_ringtoneType",
				"RINGTONE_TYPE_APPL");

		return ringtoneType;
	}

	/**
	 * Resolves the uri as getSelectedRingtoneUri does and wraps it on the ring stream; the result
	 * may be null, which callers check.
	 */
	public static Ringtone getSelectedRingtone(String accountId) {


		Ringtone selectedRingtone;
		Uri ringtoneUri = null;
		String ringtoneType = getRingtoneType(accountId);
		
		if (ringtoneType.equals("RINGTONE_TYPE_APPL")) {
			ringtoneUri = getAppDefaultRingtoneUri();
		} else if (ringtoneType.equals("RINGTONE_TYPE_PHONE")) {
			ringtoneUri = getPhoneRingtoneUri(accountId);
		}
		selectedRingtone = RingtoneManager.getRingtone(AppConfig.context,
				ringtoneUri);
		log("getSelectedRingtoneForContact", "Selected ringtone uri: "
				+ selectedRingtone);
		if (selectedRingtone != null) {
			selectedRingtone.setStreamType(AudioManager.STREAM_RING);
		}
		return selectedRingtone;
	}

	public static Uri getSelectedRingtoneUri(String accountId) {

		Uri ringtoneUri = null;
		String ringtoneType = getRingtoneType(accountId);
		// A stored type matching neither known value leaves the uri null.
		if (ringtoneType.equals("RINGTONE_TYPE_APPL")) {
			ringtoneUri = getAppDefaultRingtoneUri();
		} else if (ringtoneType.equals("RINGTONE_TYPE_PHONE")) {
			ringtoneUri = getPhoneRingtoneUri(accountId);
		}
		return ringtoneUri;
	}

	/**
	 * Empty, so every log call in this class discards its message.
	 */
	private static void log(String caller, String msg) {
	}
}
