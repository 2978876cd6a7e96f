/*
 * Pauses the shared player on click and saves the returned position on the audio item. The item is
 * flagged paused and cleared as playing, so a later play click resumes by seeking to the saved
 * position.
 */
package unnamed;

import android.view.View;

class AudioSeekResumeListener implements View.OnClickListener {
    final MessageListAdapter adapter;
    final AudioMessage audioItem;

    AudioSeekResumeListener(MessageListAdapter adapter, AudioMessage audioItem) {
        this.adapter = adapter;
        this.audioItem = audioItem;
    }

    @Override
    public void onClick(View v) {
        // remember the current playback position
        long pos = adapter.activity.pauseAudio();
        audioItem.setStartTime(pos);
        audioItem.setRetracted(false);
        // set flag
        audioItem.setFlagged(true);
        adapter.notifyDataSetChanged();
    }
}
