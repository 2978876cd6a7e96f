/*
 * Cancels an audio upload off the UI thread, then stops the conversation's outgoing tasks, marks
 * the holder's message FAIL, saves it and hands the list redraw to the UI thread.
 */
package unnamed;

class AudioCancelWorker implements Runnable {

    final AudioCancelClickListener listener;

    AudioCancelWorker(AudioCancelClickListener audiocancelclicklistener) {
        listener = audiocancelclicklistener;
    }

    @Override
    public void run() {
        // Priority 10 is Android's background level, so this work yields to the UI thread.
        android.os.Process.setThreadPriority(10);
        AppLog.i("Audio", "STEP audio type cancel thread running");
        ImTaskManager.cancelOutgoingTasks(listener.holder.audioMessage.getConversationId());
        listener.holder.audioMessage.setStatus(MessageStatus.FAIL);
        ImHistoryStore.updateMessageStatus(listener.holder.audioMessage);
        listener.holder.adapter.activity.runOnUiThread(new AudioCancelUiUpdater(this));
    }
}
