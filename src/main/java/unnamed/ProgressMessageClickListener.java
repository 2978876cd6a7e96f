/*
 * Handles a click on a file row's progress wheel. For types 6 and 7 it cancels a pending upload,
 * resends or opens a failed one, or plays a thumbnail message. For types 4, 5 and 14 it cancels an
 * active download, restarts a failed one or plays a completed one. Cancels run on a new thread
 * through ProgressCancelWorker or ProgressCancelWorker2; everything else runs on the click thread.
 * markFailed reverts the PENDING status when a resend throws partway.
 */
package unnamed;

import android.view.View;

import java.io.IOException;

class ProgressMessageClickListener implements View.OnClickListener {

    final ProgressMessageViewHolder holder;

    ProgressMessageClickListener(ProgressMessageViewHolder progressmessageviewholder) {
        holder = progressmessageviewholder;
    }

    @Override
    public void onClick(View view) {
        // A holder with no attachment bound ignores the click. Other types, and statuses not
        // matched below, also do nothing.
        if (holder.attachment != null) {
            if (holder.messageType == 6 || holder.messageType == 7) {
                if (holder.attachment.getStatus() == MessageStatus.PENDING) {
                    (new Thread(new ProgressCancelWorker(this))).start();
                } else if (holder.attachment.getStatus() == MessageStatus.FAIL) {
                    // A failed attachment that is not OUTGOING is opened rather than resent.
                    // ImMessage is checked first, because every non-null attachment here passes
                    // the FileTransfer test.
                    if (holder.attachment.getDirection() != Direction.OUTGOING) {
                        if (holder.attachment instanceof ThumbnailImageMessage) {
                            try {
                                holder.adapter.activity.playVideo(holder.attachment);
                            } catch (NullPointerException nullpointerexception) {
                                nullpointerexception.printStackTrace();
                            }
                        } else if (holder.attachment instanceof FileTransfer)
                            holder.adapter.activity.openMediaViewer(holder.attachment);
                    } else {
                        // A failed OUTGOING attachment is set back to PENDING, saved and redrawn
                        // before resendFile is called.
                        try {
                            holder.attachment.setStatus(MessageStatus.PENDING);
                            ImHistoryStore.updateMessageStatus(holder.attachment);
                            holder.adapter.activity.messageAdapter.notifyDataSetChanged();
                            holder.adapter.activity.sendMediaFile(holder.attachment.getMessageId(), holder.attachment, holder.attachment.isRead());
                        } catch (OutOfMemoryError outofmemoryerror) {
                            // An OutOfMemoryError is only printed, so the attachment stays PENDING
                            // in the store. The NullPointerException and IOException paths call
                            // markFailed to set it back to FAIL.
                            outofmemoryerror.printStackTrace();
                        } catch (NullPointerException nullpointerexception1) {
                            nullpointerexception1.printStackTrace();
                            markFailed();
                        } catch (IOException ioexception) {
                            ioexception.printStackTrace();
                            markFailed();
                        }
                    }
                } else if (holder.attachment instanceof ThumbnailImageMessage) {
                    // Reached for any status other than PENDING or FAIL, such as COMPLETED. Only a
                    // ThumbnailImageMessage is played; other attachments are left alone.
                    try {
                        holder.adapter.activity.playVideo(holder.attachment);
                    } catch (NullPointerException nullpointerexception2) {
                        nullpointerexception2.printStackTrace();
                    }
                }
            } else if (holder.messageType == 4 || holder.messageType == 5 || holder.messageType == 14) {
                // On the download side, PENDING, RECEIVED_BY_ME and DISPLAYED_BY_ME all count as
                // in progress, so a click cancels. FAIL has no direction check here.
                if (holder.attachment.getStatus() == MessageStatus.PENDING || holder.attachment.getStatus() == MessageStatus.RECEIVED_BY_ME || holder.attachment.getStatus() == MessageStatus.DISPLAYED_BY_ME) {
                    (new Thread(new ProgressCancelWorker2(this))).start();
                } else if (holder.attachment.getStatus() == MessageStatus.FAIL) {
                    try {
                        // Resets to PENDING and redraws before calling startIncomingMedia, the
                        // same order AudioRetryClickListener uses for audio.
                        holder.attachment.setStatus(MessageStatus.PENDING);
                        ImHistoryStore.updateMessageStatus(holder.attachment);
                        holder.adapter.activity.messageAdapter.notifyDataSetChanged();
                        ImManager.startIncomingMedia(holder.attachment, false);
                    } catch (NullPointerException nullpointerexception3) {
                        nullpointerexception3.printStackTrace();
                    }
                } else if (holder.attachment.getStatus() == MessageStatus.COMPLETED)
                    try {
                        // Only COMPLETED reaches the player here, and unlike the upload side it is
                        // called for any attachment type.
                        holder.adapter.activity.playVideo(holder.attachment);
                    } catch (NullPointerException nullpointerexception4) {
                        nullpointerexception4.printStackTrace();
                    }
            }
        }
    }

    /**
     * Sets the attachment back to FAIL and saves it, so a resend that threw does not stay PENDING.
     * Only the redraw is guarded; an exception from the status update propagates out of onClick.
     */
    private void markFailed() {
        holder.attachment.setStatus(MessageStatus.FAIL);
        ImHistoryStore.updateMessageStatus(holder.attachment);
        try {
            holder.adapter.activity.messageAdapter.notifyDataSetChanged();
        } catch (NullPointerException nullpointerexception) {
            nullpointerexception.printStackTrace();
        }
    }
}
