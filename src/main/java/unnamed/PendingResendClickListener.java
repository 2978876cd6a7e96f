/*
 * Retries a failed file transfer on click. The attachment is marked PENDING, that status is saved
 * to history and shown by refreshing the list, and only then is the transfer restarted. A
 * NullPointerException in any step is printed, and the steps before it stay in effect.
 */
package unnamed;

import android.view.View;

class PendingResendClickListener implements View.OnClickListener {
    final MessageListAdapter adapter;
    final FileTransfer attachment;

    PendingResendClickListener(MessageListAdapter adapter, FileTransfer attachment) {
        this.adapter = adapter;
        this.attachment = attachment;
    }

    @Override
    public void onClick(View view) {

        try {
            attachment.setStatus(MessageStatus.PENDING);
            ImHistoryStore.updateMessageStatus(attachment);
            adapter.notifyDataSetChanged();
            TransferController.retryFileTransfer(attachment, false);

        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }

    }
}
