package unnamed;

import android.media.MediaRecorder;

import java.io.IOException;

/**
 * Voice-message recorder over the platform MediaRecorder, tracking its state (getState) so that
 * the chat screen knows whether a recording is running.
 */
public class AudioRecorder {

	private final MediaRecorder recorder;
	private RecordingState state;

	private AudioRecorder(boolean compressed) {
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		if (compressed) {
			// AAC in an MPEG-4 container, the "mp4" audio the chat sends.
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		} else {
			recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		}
		state = RecordingState.INITIALIZING;
	}

	/**
	 * A new recorder from the microphone; compressed selects AAC/MPEG-4.
	 */
	public static AudioRecorder create(boolean compressed) {
		return new AudioRecorder(compressed);
	}

	public RecordingState getState() {
		return state;
	}

	public void setOutputFile(String path) {
		recorder.setOutputFile(path);
	}

	public void prepare() throws IOException {
		try {
			recorder.prepare();
			state = RecordingState.READY;
		} catch (IOException e) {
			state = RecordingState.ERROR;
			throw e;
		}
	}

	public void start() {
		recorder.start();
		state = RecordingState.RECORDING;
	}

	/**
	 * The state is STOPPED afterwards even when the platform recorder refuses to stop.
	 */
	public void stop() {
		try {
			recorder.stop();
		} finally {
			state = RecordingState.STOPPED;
		}
	}

	public void release() {
		recorder.release();
		state = RecordingState.STOPPED;
	}
}
