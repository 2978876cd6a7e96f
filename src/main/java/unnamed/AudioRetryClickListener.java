/*
 * Starts a failed audio download again from the retry image. The message is set to PENDING and
 * saved before the redraw, so the row shows the pending state while startIncomingAudioDownload
 * runs. No status or type check is made, and a null audioMessage ends in the caught
 * NullPointerException.
 */
package unnamed;

import android.view.View;

class AudioRetryClickListener implements View.OnClickListener {

    final AudioMessageViewHolder holder;

    AudioRetryClickListener(AudioMessageViewHolder audiomessageviewholder) {
        holder = audiomessageviewholder;
    }

    @Override
    public void onClick(View view) {
        try {
            holder.audioMessage.setStatus(MessageStatus.PENDING);
            ImHistoryStore.updateMessageStatus(holder.audioMessage);
            holder.adapter.activity.messageAdapter.notifyDataSetChanged();
            ImManager.startIncomingAudioDownload(holder.audioMessage, false);
        } catch (NullPointerException nullpointerexception) {
            nullpointerexception.printStackTrace();
        }
    }
}
