/*
 * Ticks once a second on uiHandler, always reposting itself, to show the elapsed recording time
 * and enforce a 30 second limit. Past the limit it stops the recording and sends it if stopping
 * succeeds, or else removes message 5. Each tick past the limit also starts a ChatRecordingStopper
 * thread.
 */
package unnamed;

import android.os.SystemClock;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

public class ChatRecordingTimer implements Runnable {
	final IMActivity activity;
	public ChatRecordingTimer(IMActivity a) {
		activity = a;
	}
	@Override
	public void run() {
		if (activity.audioRecorder.getState() == RecordingState.RECORDING) {
			long diffMsec = SystemClock.elapsedRealtime() - activity.recordingTimer.getBase();

			activity.updateRecordingTime(diffMsec);

			// recording is limited to 30 seconds
			if (diffMsec > 30000) {
				if (activity.stateFlag
						&& activity.recordingTimer != null) {
					// Because this flag is cleared first, later ticks past the limit take the
					// branch that removes message 5.
					activity.stateFlag = false;
					long mRecordingTime = SystemClock.elapsedRealtime() - activity.recordingTimer.getBase();

					if (activity.stopRecording()) {
						activity.sendAudioMessage(activity.lastMediaPath, null, mRecordingTime, false);
					}
					
					IMActivity.stopRecordingTimerOf(activity);
				} else {
					activity.messageHandler.removeMessages(5);
				}
					
				new Thread(new ChatRecordingStopper(this)).start();
				
			}
		}

		activity.uiHandler.postDelayed(this, 1000);
		
	}

}
