package tj.tcell.client.android.phone.common.ui.mediastream.video.capture.hwconf;

import android.hardware.Camera;

/**
 * Stand-in for the media streamer's camera configuration (the list of the device's capture
 * cameras). The list is what Android's camera service reports, in its camera id order.
 */
public class AndroidCameraConfiguration {

	/** One camera of the device. */
	public static class AndroidCamera {
		public final int id;
		public final boolean frontFacing;

		public AndroidCamera(int id, boolean frontFacing) {
			this.id = id;
			this.frontFacing = frontFacing;
		}
	}

	/** The cameras as Android lists them; entry i has camera id i. */
	public static AndroidCamera[] retrieveCameras() {
		int count = Camera.getNumberOfCameras();
		AndroidCamera[] cameras = new AndroidCamera[count];
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < count; i++) {
			Camera.getCameraInfo(i, info);
			cameras[i] = new AndroidCamera(i, info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
		}
		return cameras;
	}

	public static boolean hasFrontCamera() {
		for (AndroidCamera camera : retrieveCameras()) {
			if (camera.frontFacing) {
				return true;
			}
		}
		return false;
	}
}
