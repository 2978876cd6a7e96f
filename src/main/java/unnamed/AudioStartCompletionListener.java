/*
 * When the track started by AudioPlayStartListener ends, resets that item to position zero with
 * both flags cleared and redraws the list.
 */
package unnamed;

import android.media.MediaPlayer;

class AudioStartCompletionListener implements MediaPlayer.OnCompletionListener {
    final AudioPlayStartListener clickListener;

    AudioStartCompletionListener(AudioPlayStartListener clickListener) {
        this.clickListener = clickListener;
    }
    @Override
    public void onCompletion(MediaPlayer mp) {
        clickListener.audioItem.setStartTime(0);
        clickListener.audioItem.setFlagged(false);
        clickListener.audioItem.setRetracted(false);
        clickListener.adapter.notifyDataSetChanged();
    }
}
