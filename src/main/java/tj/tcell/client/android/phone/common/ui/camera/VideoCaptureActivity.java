/*
 * Records one clip per visit. onCreate settles the output target and quality. The first button
 * click builds the camera and MediaRecorder pipeline, and a second click or leaving the screen
 * stops it, sets the result and finishes. While recording, the recorder, the camera and, for
 * content targets, an open descriptor are held in fields and released together by releaseRecorder,
 * which both the failed start and stopCapture call. The recording flag and startTime are shared
 * with the timer that the Handler keeps posting.
 */
package tj.tcell.client.android.phone.common.ui.camera;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import tj.tcell.client.android.phone.chigap.R;
import unnamed.StartCaptureRunnable;
import unnamed.Utils;

/**
 * The chat's own video capture screen: records a clip from the camera with MediaRecorder into the
 * target that the caller passes in MediaStore.EXTRA_OUTPUT (a file in the app's files when none is
 * given) and returns RESULT_OK with that target as the result's data. EXTRA_VIDEO_QUALITY 1 asks
 * for high quality, 0 for low.
 */
public class VideoCaptureActivity extends Activity implements View.OnClickListener {

	/**
	 * Created on the thread that builds the activity, the main thread, so timer posts run where
	 * the views may be touched.
	 */
	private final Handler handler = new Handler();
	private SurfaceView preview;
	private TextView timerText;
	private Button captureButton;
	private Camera camera;
	private MediaRecorder recorder;
	/**
	 * Open only while recording to a non-file URI. The recorder writes through it, so it is closed
	 * only after the recorder is released.
	 */
	private ParcelFileDescriptor outputDescriptor;
	private Uri outputUri;
	private int quality;
	private boolean recording;
	private long startTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_capture);
		preview = (SurfaceView) findViewById(R.id.capture_preview);
		timerText = (TextView) findViewById(R.id.capture_timer);
		captureButton = (Button) findViewById(R.id.capture_button);
		captureButton.setOnClickListener(this);

		outputUri = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		quality = getIntent().getIntExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		// Without a caller target, the clip goes under the app's files directory as
		// captures/capture_ plus the current time in milliseconds plus .mp4. That file URI is what
		// the result returns.
		if (outputUri == null) {
			File dir = new File(getFilesDir(), "captures");
			dir.mkdirs();
			outputUri = Uri.fromFile(new File(dir, "capture_" + System.currentTimeMillis() + ".mp4"));
		}
	}

	@Override
	public void onClick(View v) {
		if (!recording) {
			startCapture();
		} else {
			stopCapture(true);
		}
	}

	private void startCapture() {
		try {
			// MediaRecorder needs this order: the camera is unlocked before setCamera, sources
			// come before the output format, the format before encoders and size, and output and
			// preview before prepare and start; a different order makes the platform throw.
			camera = Camera.open();
			camera.unlock();
			recorder = new MediaRecorder();
			recorder.setCamera(camera);
			recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			// Quality 1, also the default when the extra is missing, gives 1280x720 at 3,000,000
			// bit/s; any other value gives 320x240 at 384,000 bit/s.
			if (quality == 1) {
				recorder.setVideoSize(1280, 720);
				recorder.setVideoEncodingBitRate(3000000);
			} else {
				recorder.setVideoSize(320, 240);
				recorder.setVideoEncodingBitRate(384000);
			}
			if ("file".equals(outputUri.getScheme())) {
				recorder.setOutputFile(outputUri.getPath());
			} else {
				outputDescriptor = getContentResolver().openFileDescriptor(outputUri, "w");
				recorder.setOutputFile(outputDescriptor.getFileDescriptor());
			}
			recorder.setPreviewDisplay(preview.getHolder().getSurface());
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			releaseRecorder();
			Toast.makeText(this, getString(R.string.capture_failed), Toast.LENGTH_SHORT).show();
			return;
		}
		recording = true;
		startTime = SystemClock.elapsedRealtime();
		captureButton.setText(R.string.capture_stop);
		handler.post(new StartCaptureRunnable(this));
	}

	/**
	 * Shows the time recorded so far; reposts itself each second while recording.
	 */
	public void updateTimer() {
		if (recording) {
			timerText.setText(Utils.formatDuration(SystemClock.elapsedRealtime() - startTime));
			handler.postDelayed(new StartCaptureRunnable(this), 1000L);
		}
	}

	private void stopCapture(boolean deliver) {
		recording = false;
		boolean stopped = true;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// stop throws when no data was recorded
			stopped = false;
		}
		releaseRecorder();
		if (deliver && stopped) {
			setResult(RESULT_OK, new Intent().setData(outputUri));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	/**
	 * Releases the recorder first, then locks the camera back from it and releases it, then closes
	 * the descriptor. Each step checks for null, so this works after a setup that failed part way.
	 */
	private void releaseRecorder() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
		if (camera != null) {
			camera.lock();
			camera.release();
			camera = null;
		}
		if (outputDescriptor != null) {
			try {
				outputDescriptor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			outputDescriptor = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen ends the clip and hands back what was recorded.
		if (recording) {
			stopCapture(true);
		}
	}
}
