/*
 * Runnable that calls the activity's recording-stopped handler, reaching the activity through the
 * stopper's timer.
 */
package unnamed;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

class ChatRecordingStopTask implements Runnable {
	final ChatRecordingStopper loader;
	ChatRecordingStopTask(ChatRecordingStopper l) {
		loader = l;
	}
	@Override
	public void run() {
		IMActivity.onRecordingStoppedOf(loader.activity.activity);

	}
}
