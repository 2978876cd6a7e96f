package unnamed;

import android.view.View;

/**
 * Retry on a received picture or video row whose download failed (a received video starts so):
 * the row goes PENDING and the media is fetched again from its URL.
 */
class IncomingImageRetryListener implements View.OnClickListener {
    final MessageListAdapter adapter;
    final FileTransfer attachment;

    IncomingImageRetryListener(MessageListAdapter adapter, FileTransfer attachment) {
        this.adapter = adapter;
        this.attachment = attachment;
    }

    @Override
    public void onClick(View view) {
        attachment.setStatus(MessageStatus.PENDING);
        ImHistoryStore.updateMessageStatus(attachment);
        adapter.notifyDataSetChanged();
        ImManager.startIncomingMedia(attachment, false);
    }
}
