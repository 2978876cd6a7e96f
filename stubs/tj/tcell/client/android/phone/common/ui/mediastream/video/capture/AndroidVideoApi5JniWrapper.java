package tj.tcell.client.android.phone.common.ui.mediastream.video.capture;

/**
 * Stand-in for the media streamer's camera capture bridge (the Java side that the native video
 * capture calls). The screen only tells it the Android SDK level, which it keeps.
 */
public class AndroidVideoApi5JniWrapper {

	private static int androidSdkVersion;

	public static void setAndroidSdkVersion(int version) {
		androidSdkVersion = version;
	}
}
