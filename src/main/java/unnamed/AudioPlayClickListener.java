/*
 * Starts or resumes playback of one audio message when its row is clicked, and shows a short busy
 * toast if that item is already playing. On the item, retracted means playing and flagged means
 * paused at the stored start time. AudioSeekClickListener sets the paused state, and
 * AudioPlayCompletionListener clears both flags when the track ends.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

class AudioPlayClickListener implements View.OnClickListener {
    final MessageListAdapter adapter;
    final AudioMessage audioItem;

    AudioPlayClickListener(MessageListAdapter adapter, AudioMessage audioItem) {
        this.adapter = adapter;
        this.audioItem = audioItem;
    }

    @Override
    public void onClick(View v) {
        // Registered before playback starts, so the shared player's finish event resets this item
        // rather than an item clicked earlier.
        adapter.activity.mediaPlayer.setOnCompletionListener(new AudioPlayCompletionListener(this));

        if(!audioItem.isRetracted()) {
            if(!audioItem.isFlagged()) {
                // play file from uri
                adapter.activity.playAudio(audioItem.getMessageId());
            } else {
                // play from pos
                adapter.activity.seekAudio(audioItem.getMessageId(), audioItem.getStartTime());

            }
            // playingPath is written once the play or seek call has been made.
            adapter.activity.playingPath = audioItem.getConversationId();
            // mark item as playing
            audioItem.setRetracted(true);
            audioItem.setFlagged(false);
            // reset audio item list
            ImManager.resetAudioItems(adapter.activity.contactId, audioItem);
            adapter.notifyDataSetChanged();
        } else {
            Toast.makeText(adapter.activity, adapter.activity.getResources().getString(StringIds.audioBusyMessage), Toast.LENGTH_SHORT).show();
        }

    }
}
