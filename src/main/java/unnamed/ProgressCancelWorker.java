/*
 * Cancels a pending attachment upload off the UI thread at background priority. It stops the
 * conversation's outgoing tasks, saves the attachment as FAIL, then posts the list refresh to the
 * UI thread.
 */
package unnamed;

class ProgressCancelWorker implements Runnable {

    final ProgressMessageClickListener listener;

    ProgressCancelWorker(ProgressMessageClickListener progressmessageclicklistener) {
        listener = progressmessageclicklistener;
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(10);
        ImTaskManager.cancelOutgoingTasks(listener.holder.attachment.getConversationId());
        listener.holder.attachment.setStatus(MessageStatus.FAIL);
        ImHistoryStore.updateMessageStatus(listener.holder.attachment);
        listener.holder.adapter.activity.runOnUiThread(new ProgressCancelUiUpdater(this));
    }
}
