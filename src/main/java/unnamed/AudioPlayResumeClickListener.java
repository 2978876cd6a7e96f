/*
 * Plays or resumes one audio message on click and registers AudioPlayLoopCompletionListener, which
 * shows the end time and then resets the item when the track ends. Clicking an item already marked
 * as playing only shows the busy toast.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

class AudioPlayResumeClickListener implements View.OnClickListener {
    final MessageListAdapter adapter;
    final AudioMessage audioItem;

    AudioPlayResumeClickListener(MessageListAdapter adapter, AudioMessage audioItem) {
        this.adapter = adapter;
        this.audioItem = audioItem;
    }

    @Override
    public void onClick(View v) {
        adapter.activity.mediaPlayer.setOnCompletionListener(new AudioPlayLoopCompletionListener(this));
        // play files
        if(!audioItem.isRetracted()) {
            // playingPath changes several times in this block. It is set here, emptied in the
            // paused branch, and set to the conversation id again after the branch, so either path
            // ends with the item's conversation id.
            adapter.activity.playingPath = audioItem.getConversationId();
            if(!audioItem.isFlagged()) {
                // play file
                adapter.activity.playAudio(audioItem.getMessageId());
            } else {
                // clear track id
                adapter.activity.playingPath = "";
                // play from the stored start time
                adapter.activity.seekAudio(audioItem.getMessageId(), audioItem.getStartTime());
            }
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
