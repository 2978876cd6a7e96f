/*
 * Redraws the chat list on the UI thread once AudioCancelWorker2 has saved the cancelled download
 * as FAIL.
 */
package unnamed;

class AudioCancelUiUpdater2 implements Runnable {

    final AudioCancelWorker2 worker;

    AudioCancelUiUpdater2(AudioCancelWorker2 audiocancelworker2) {
        worker = audiocancelworker2;
    }

    @Override
    public void run() {
        worker.listener.holder.adapter.activity.messageAdapter.notifyDataSetChanged();
    }
}
