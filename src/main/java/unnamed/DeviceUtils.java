package unnamed;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * What the device is and what it needs: SDK level, CPU type, and the audio quirks that the init
 * settings list by device or product name (comma separated, compared without case).
 */
public class DeviceUtils {

	private static boolean modeWorkaround;
	private static boolean microphoneRefresh;
	private static boolean routingApi;
	private static boolean mediaPlayerRingtone;

	/** Reads the device lists of AppConfig for this device. */
	public static void init() {
		modeWorkaround = listContains(AppConfig.specificAudioModeDevices, Build.DEVICE)
				|| listContains(AppConfig.specificAudioModeProducts, Build.PRODUCT);
		microphoneRefresh = listContains(AppConfig.resetAudioModeDevices, Build.DEVICE);
		routingApi = listContains(AppConfig.deprecatedRoutingApiDevices, Build.DEVICE);
		mediaPlayerRingtone = listContains(AppConfig.ringtoneViaMpProducts, Build.PRODUCT);
	}

	private static boolean listContains(String list, String name) {
		if (list == null || name == null) {
			return false;
		}
		for (String item : list.split(",")) {
			if (item.trim().equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isSdkAtLeast(int level) {
		return Build.VERSION.SDK_INT >= level;
	}

	public static boolean isApiLevelAtLeast(int level) {
		return isSdkAtLeast(level);
	}

	/** The main ABI of the CPU, e.g. armeabi-v7a. */
	public static String getCpuType() {
		String[] abis = Build.SUPPORTED_ABIS;
		return abis != null && abis.length > 0 ? abis[0] : Build.CPU_ABI;
	}

	/** True when the CPU is at least of this ARM generation (4 for ARMv7 and later, or x86/64 bit). */
	public static boolean isCapable(int armVersion) {
		String cpu = getCpuType().toLowerCase();
		if (cpu.startsWith("x86") || cpu.contains("64")) {
			return true;
		}
		int level = cpu.contains("v7") ? 4 : 3;
		return level >= armVersion;
	}

	/** A device without a touch screen, where incoming calls also get a status bar notice. */
	public static boolean isFeaturePhone() {
		Context context = AppConfig.context;
		return context != null && !context.getPackageManager().hasSystemFeature("android.hardware.touchscreen");
	}

	/** Devices listed in specific_audio_mode_devices/products use MODE_IN_CALL for calls. */
	public static boolean requiresModeWorkaround() {
		return modeWorkaround;
	}

	/** Devices listed in reset_audio_mode_devices need the microphone reset on audio changes. */
	public static boolean requiresMicrophoneRefresh() {
		return microphoneRefresh;
	}

	/** Devices listed in deprecated_routing_api_devices route audio with the old routing API. */
	public static boolean usesRoutingApi() {
		return routingApi;
	}

	/** Products listed in ringtone_via_mp_products play the ringtone through a MediaPlayer. */
	public static boolean useMediaPlayer() {
		return mediaPlayerRingtone;
	}

	/** Devices with the audio mode workaround also keep the screen lock during calls. */
	public static boolean requiresFullWakeLock() {
		return modeWorkaround;
	}

	/** An id of the device: the IMEI when readable, else the Android id. */
	public static String getDeviceId(Context context) {
		String id = null;
		try {
			TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephony != null) {
				id = telephony.getDeviceId();
			}
		} catch (SecurityException e) {
			id = null;
		}
		if (id == null || id.length() == 0) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return id;
	}
}
