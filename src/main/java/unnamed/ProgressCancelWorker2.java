/*
 * Cancels an attachment download off the UI thread at background priority. It stops the
 * conversation's incoming tasks, stores FAIL for the attachment and queues
 * ProgressCancelUiUpdater2 so that the adapter redraw runs on the UI thread.
 */
package unnamed;

class ProgressCancelWorker2 implements Runnable {

    final ProgressMessageClickListener listener;

    ProgressCancelWorker2(ProgressMessageClickListener progressmessageclicklistener) {
        listener = progressmessageclicklistener;
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(10);
        ImTaskManager.cancelIncomingTasks(listener.holder.attachment.getConversationId());
        listener.holder.attachment.setStatus(MessageStatus.FAIL);
        ImHistoryStore.updateMessageStatus(listener.holder.attachment);
        listener.holder.adapter.activity.runOnUiThread(new ProgressCancelUiUpdater2(this));
    }
}
