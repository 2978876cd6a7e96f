package unnamed;

/**
 * Life cycle of an AudioRecorder.
 */
public enum RecordingState {
	INITIALIZING,
	READY,
	RECORDING,
	ERROR,
	STOPPED
}
