/*
 * Acts on a click on an audio row's cancel wheel by cancelling the transfer or starting it again,
 * chosen by the holder's messageType and the message status. A cancel runs on a new thread through
 * AudioCancelWorker or AudioCancelWorker2, and that thread does the rest. It stops the
 * conversation's tasks, marks the message FAIL, saves it and posts a list refresh to the UI
 * thread. A restart runs on the click thread and always stores PENDING before the send or download
 * begins.
 */
package unnamed;

import android.view.View;

class AudioCancelClickListener implements View.OnClickListener {

    final AudioMessageViewHolder holder;

    AudioCancelClickListener(AudioMessageViewHolder audiomessageviewholder) {
        holder = audiomessageviewholder;
    }

    @Override
    public void onClick(View view) {
        // A holder with no message bound ignores the click, and so do message types outside the
        // two groups below.
        if (holder.audioMessage != null) {
            AppLog.i("Audio", (new StringBuilder()).append("STEP audio type cancel: ").append(holder.messageType).toString());
            // Types 20, 23 and 21 (the outgoing voice rows) take the outgoing path. A pending
            // message has its outgoing tasks cancelled on a new background thread.
            if (holder.messageType == 20 || holder.messageType == 23 || holder.messageType == 21) {
                if (holder.audioMessage.getStatus() == MessageStatus.PENDING) {
                    (new Thread(new AudioCancelWorker(this))).start();
                } else if (holder.audioMessage.getStatus() == MessageStatus.FAIL && holder.audioMessage.getDirection() == Direction.OUTGOING) {
                    // A failed outgoing message is set back to PENDING, saved and redrawn before
                    // it is sent again.
                    try {
                        holder.audioMessage.setStatus(MessageStatus.PENDING);
                        ImHistoryStore.updateMessageStatus(holder.audioMessage);
                        holder.adapter.activity.messageAdapter.notifyDataSetChanged();
                        // If this call throws, the catch only prints, so the message stays PENDING
                        // in the store.
                        holder.adapter.activity.sendAudioMessage(holder.audioMessage.getMessageId(), holder.audioMessage, holder.audioMessage.getEndTime(), false);
                    } catch (OutOfMemoryError outofmemoryerror) {
                        outofmemoryerror.printStackTrace();
                    } catch (NullPointerException nullpointerexception) {
                        nullpointerexception.printStackTrace();
                    }
                }
            } else if (holder.messageType == 18 || holder.messageType == 22 || holder.messageType == 19) {
                // For types 18, 22 and 19, PENDING, RECEIVED_BY_ME and DISPLAYED_BY_ME all count
                // as in progress, so a click cancels. FAIL restarts the download without checking
                // direction, and any other status does nothing.
                if (holder.audioMessage.getStatus() == MessageStatus.PENDING || holder.audioMessage.getStatus() == MessageStatus.RECEIVED_BY_ME || holder.audioMessage.getStatus() == MessageStatus.DISPLAYED_BY_ME) {
                    (new Thread(new AudioCancelWorker2(this))).start();
                } else if (holder.audioMessage.getStatus() == MessageStatus.FAIL) {
                    try {
                        holder.audioMessage.setStatus(MessageStatus.PENDING);
                        ImHistoryStore.updateMessageStatus(holder.audioMessage);
                        holder.adapter.activity.messageAdapter.notifyDataSetChanged();
                        ImManager.startIncomingAudioDownload(holder.audioMessage, false);
                    } catch (NullPointerException nullpointerexception1) {
                        nullpointerexception1.printStackTrace();
                    }
                }
            }
        }
    }
}
