package unnamed;

/**
 * Started on its own thread once the recording limit is reached; hands the recording-stopped hook
 * back to the main thread.
 */
class ChatRecordingStopper implements Runnable {
	/**
	 * The timer that hit the limit; ChatRecordingStopTask reaches the screen through it.
	 */
	final ChatRecordingTimer activity;

	ChatRecordingStopper(ChatRecordingTimer timer) {
		activity = timer;
	}

	@Override
	public void run() {
		activity.activity.runOnUiThread(new ChatRecordingStopTask(this));
	}
}
