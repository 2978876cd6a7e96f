package tj.tcell.client.android.phone.common.ui.mediastream;

import android.hardware.Camera;
import android.os.SystemClock;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Stand-in for the native media streamer library whose JNI methods {@link MediastreamerActivity}
 * declares ({@code initDefaultArgs}, {@code parseArgs}, {@code setupMediaStreams},
 * {@code runLoop}, {@code changeCamera}, ...). Under Robolectric it plays them as a shadow of the
 * screen, named in {@code robolectric.properties} so that it is in force for every run.
 * <p>
 * Like the library it keeps one video stream per handle (a screen made again takes over the
 * stream of the one before). A stream is set up from the screen's command line arguments; its
 * capture drives the device's camera that the screen picks and shows it on the preview window
 * (camera -1 sends the static image instead); {@code runLoop} runs until
 * {@code stopMediaStream}. Its byte counters follow the stream's media time at its bit rate
 * ({@code --bitrate}): sent while a camera captures, received while the stream runs.
 */
@Implements(MediastreamerActivity.class)
public class NativeMediaStreamer extends ShadowActivity {

	/** Bit rate of a stream whose arguments give none, in bits per second. */
	private static final int DEFAULT_BITRATE = 256000;

	private static final class Stream {
		int bitrate = DEFAULT_BITRATE;
		int cameraId = -1;
		int rotation;
		Camera camera;
		SurfaceView preview;
		Object window;
		long captureSince;
		long captureMillis;
		long runSince = -1;
		long runMillis;
		final CountDownLatch stopped = new CountDownLatch(1);
	}

	private static final Map<Integer, Stream> streams = new HashMap<Integer, Stream>();
	private static int lastHandle;
	/** The stream set up last, the one that stopMediaStream stops. */
	private static Stream current;
	private static String defaultImage;

	private static synchronized Stream stream(int handle) {
		return streams.get(handle);
	}

	@Implementation
	protected int initDefaultArgs() {
		synchronized (NativeMediaStreamer.class) {
			streams.put(++lastHandle, new Stream());
			return lastHandle;
		}
	}

	/**
	 * Reads the options that the stream uses ({@code --bitrate}, {@code --camera AndroidN},
	 * {@code --device-rotation}) and steps over the others with their values; false for an
	 * unknown option or a missing value.
	 */
	@Implementation
	protected boolean parseArgs(int argc, String[] args, int handle) {
		Stream stream = stream(handle);
		if (stream == null) {
			return false;
		}
		try {
			for (int i = 1; i < argc; i++) {
				String option = args[i];
				if (option.equals("--verbose") || option.equals("--rc") || option.equals("--no-avpf")
						|| option.equals("--fec")) {
					continue;
				} else if (option.equals("--srtp")) {
					i += 2;
				} else if (option.equals("--bitrate")) {
					stream.bitrate = Integer.parseInt(args[++i]);
				} else if (option.equals("--camera")) {
					stream.cameraId = Integer.parseInt(args[++i].substring("Android".length()));
				} else if (option.equals("--device-rotation")) {
					stream.rotation = Integer.parseInt(args[++i]);
				} else if (option.equals("--local") || option.equals("--remote") || option.equals("--payload")
						|| option.equals("--width") || option.equals("--height")) {
					i++;
				} else {
					return false;
				}
				if (i >= argc) {
					return false;
				}
			}
		} catch (RuntimeException e) {
			return false;
		}
		return true;
	}

	/** Starts the stream: its capture camera opens and the far end's video comes in. */
	@Implementation
	protected void setupMediaStreams(int handle) {
		Stream stream = stream(handle);
		if (stream != null) {
			synchronized (stream) {
				stream.runSince = SystemClock.elapsedRealtime();
				capture(stream, stream.cameraId);
			}
			synchronized (NativeMediaStreamer.class) {
				current = stream;
			}
		}
	}

	@Implementation
	protected void runLoop(int handle) {
		Stream stream = stream(handle);
		if (stream != null) {
			try {
				stream.stopped.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	@Implementation
	protected void clear(int handle) {
		synchronized (NativeMediaStreamer.class) {
			streams.remove(handle);
		}
	}

	@Implementation
	protected void stopMediaStream() {
		Stream stream;
		synchronized (NativeMediaStreamer.class) {
			stream = current;
			current = null;
		}
		if (stream != null) {
			synchronized (stream) {
				capture(stream, -1);
				if (stream.runSince >= 0) {
					stream.runMillis += SystemClock.elapsedRealtime() - stream.runSince;
					stream.runSince = -1;
				}
			}
			stream.stopped.countDown();
		}
	}

	@Implementation
	protected void changeCamera(int camId, int handle) {
		Stream stream = stream(handle);
		if (stream != null) {
			synchronized (stream) {
				capture(stream, camId);
			}
		}
	}

	@Implementation
	protected void msStaticImageSetDefaultImage(String path) {
		synchronized (NativeMediaStreamer.class) {
			defaultImage = path;
		}
	}

	@Implementation
	protected void setVideoPreviewWindowId(Object id, int handle) {
		Stream stream = stream(handle);
		if (stream != null) {
			synchronized (stream) {
				stream.preview = (SurfaceView) id;
				if (stream.camera != null) {
					showPreview(stream);
				}
			}
		}
	}

	/** The window that the far end's video is drawn on. */
	@Implementation
	protected void setVideoWindowId(Object id, int handle) {
		Stream stream = stream(handle);
		if (stream != null) {
			synchronized (stream) {
				stream.window = id;
			}
		}
	}

	@Implementation
	protected long getSentVideoDataBytes(int handle) {
		Stream stream = stream(handle);
		if (stream == null) {
			return 0;
		}
		synchronized (stream) {
			long millis = stream.captureMillis
					+ (stream.camera != null ? SystemClock.elapsedRealtime() - stream.captureSince : 0);
			return millis * stream.bitrate / 8000;
		}
	}

	@Implementation
	protected long getReceivedVideoDataBytes(int handle) {
		Stream stream = stream(handle);
		if (stream == null) {
			return 0;
		}
		synchronized (stream) {
			long millis = stream.runMillis
					+ (stream.runSince >= 0 ? SystemClock.elapsedRealtime() - stream.runSince : 0);
			return millis * stream.bitrate / 8000;
		}
	}

	/** The rotation of the device in degrees, which the captured frames are turned by. */
	@Implementation
	protected void setDeviceRotation(int rotation, int handle) {
		Stream stream = stream(handle);
		if (stream != null) {
			synchronized (stream) {
				stream.rotation = rotation;
			}
		}
	}

	/**
	 * Makes camera camId (Android's id) the stream's capture device: the camera that captured
	 * closes, and a camera id opens that camera with its preview on the stream's preview window;
	 * -1 sends the static image.
	 */
	private static void capture(Stream stream, int camId) {
		if (stream.camera != null) {
			stream.captureMillis += SystemClock.elapsedRealtime() - stream.captureSince;
			stream.camera.stopPreview();
			stream.camera.release();
			stream.camera = null;
		}
		stream.cameraId = camId;
		if (camId >= 0) {
			stream.camera = Camera.open(camId);
			stream.captureSince = SystemClock.elapsedRealtime();
			showPreview(stream);
			stream.camera.startPreview();
		}
	}

	private static void showPreview(Stream stream) {
		try {
			stream.camera.setPreviewDisplay(stream.preview == null ? null : stream.preview.getHolder());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
