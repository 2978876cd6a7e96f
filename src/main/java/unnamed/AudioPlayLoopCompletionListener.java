/*
 * Handles the end of a track started by AudioPlayResumeClickListener by resetting that item to
 * idle at position zero.
 */
package unnamed;

import android.media.MediaPlayer;

class AudioPlayLoopCompletionListener implements MediaPlayer.OnCompletionListener {
    final AudioPlayResumeClickListener clickListener;

    AudioPlayLoopCompletionListener(AudioPlayResumeClickListener clickListener) {
        this.clickListener = clickListener;
    }
    @Override
    public void onCompletion(MediaPlayer mp) {
        // show the end position, then reset the item to the start
        clickListener.audioItem.setStartTime(clickListener.audioItem.getEndTime());
        // This first refresh draws the item at its end time. The assignments after it return the
        // item to zero and idle, and a second refresh then draws that state.
        clickListener.adapter.notifyDataSetChanged();
        clickListener.audioItem.setFlagged(false);
        clickListener.audioItem.setRetracted(false);
        clickListener.audioItem.setStartTime(0L);
        clickListener.adapter.notifyDataSetChanged();
    }
}
