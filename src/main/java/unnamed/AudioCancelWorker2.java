/*
 * Cancels a received audio transfer off the UI thread. It stops the conversation's incoming tasks,
 * stores FAIL for the message and posts AudioCancelUiUpdater2 so that the adapter redraw happens
 * on the UI thread.
 */
package unnamed;

class AudioCancelWorker2 implements Runnable {

    final AudioCancelClickListener listener;

    AudioCancelWorker2(AudioCancelClickListener audiocancelclicklistener) {
        listener = audiocancelclicklistener;
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(10);
        ImTaskManager.cancelIncomingTasks(listener.holder.audioMessage.getConversationId());
        listener.holder.audioMessage.setStatus(MessageStatus.FAIL);
        ImHistoryStore.updateMessageStatus(listener.holder.audioMessage);
        listener.holder.adapter.activity.runOnUiThread(new AudioCancelUiUpdater2(this));
    }
}
