/*
 * Updates audio playback progress every 500 ms. While the activity's player is playing a non-empty
 * path, it copies the player's position into that path's audio message and redraws the list. It
 * stops rescheduling itself once the player is null or not playing, or the path is empty.
 */
package unnamed;

import android.text.TextUtils;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

public class ChatAudioProgressUpdater implements Runnable {
	final IMActivity activity;
	public ChatAudioProgressUpdater(IMActivity a) {
		activity = a;
	}
	@Override
	public void run() {
		if (activity.mediaPlayer == null) {
			return;
		}
		
		if (activity.mediaPlayer.isPlaying()) {
			AppLog.i("AudioItem", "STEP audio update adapter: " + activity.playingPath);
			if (!TextUtils.isEmpty(activity.playingPath)) {
				AudioMessage m = (AudioMessage) ImManager.getSession(activity.getContactId())
						.findMessage(activity.playingPath);
				if (m != null) {
					m.setStartTime(activity.mediaPlayer.getCurrentPosition());
					activity.messageAdapter.notifyDataSetChanged();
				}
				activity.playbackHandler.postDelayed(this, 500);
			}
		}
	}

}
