/*
 * Returns an audio message row to its idle state when the shared media player finishes a track
 * started from AudioPlayLoopListener, clearing the stored position and both state flags before
 * redrawing the list.
 */
package unnamed;

import android.media.MediaPlayer;

class AudioLoopCompletionListener implements MediaPlayer.OnCompletionListener {
    final AudioPlayLoopListener clickListener;

    AudioLoopCompletionListener(AudioPlayLoopListener clickListener) {
        this.clickListener = clickListener;
    }
    @Override
    public void onCompletion(MediaPlayer mp) {
        // reset the item to the start
        clickListener.audioItem.setStartTime(0);
        clickListener.audioItem.setFlagged(false);
        clickListener.audioItem.setRetracted(false);
        clickListener.adapter.notifyDataSetChanged();
    }
}
