package org.pjsip;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Stand-in for the SIP stack's Android camera capturer (the Java half of its native video capture
 * device). It drives a real {@link Camera} of the device: Start opens it and shows its preview on
 * the surface view that the app set, rotated as the app expects; Stop releases it. The frames go
 * nowhere, as the stand-in stack sends no media. {@code pjsua.h(dev)} hands out the capturer of
 * an active camera device.
 */
public class PjCamera {

	private final int cameraId;
	private Camera camera;
	private SurfaceView surfaceView;
	private int expectedRotation;

	/** @param cameraId Android's id of the camera that this capturer drives */
	public PjCamera(int cameraId) {
		this.cameraId = cameraId;
	}

	/** The open camera, or null while stopped. */
	public synchronized Camera getCamera() {
		return camera;
	}

	/** Rotation in degrees that the preview is shown with from the next Start on. */
	public synchronized void setExpectedRotation(int rotation) {
		expectedRotation = rotation;
	}

	/** The view that shows the preview, or null. */
	public synchronized SurfaceView getSurfaceView() {
		return surfaceView;
	}

	/** Sets the view that shows the preview; a running camera moves its preview there at once. */
	public synchronized void SetSurfaceView(SurfaceView surfaceView) {
		this.surfaceView = surfaceView;
		if (camera != null) {
			try {
				camera.stopPreview();
				camera.setPreviewDisplay(surfaceView != null ? surfaceView.getHolder() : null);
				camera.startPreview();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** Opens the camera and starts its preview; 0 on success, -1 when the camera can't be opened. */
	public synchronized int Start() {
		if (camera != null) {
			return 0;
		}
		try {
			camera = Camera.open(cameraId);
			camera.setDisplayOrientation(expectedRotation);
			SurfaceHolder holder = surfaceView != null ? surfaceView.getHolder() : null;
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		if (camera != null) {
			camera.release();
			camera = null;
		}
		return -1;
	}

	/** Stops the preview and releases the camera. */
	public synchronized void Stop() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
