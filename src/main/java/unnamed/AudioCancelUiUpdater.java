/*
 * Redraws the chat list on the UI thread after AudioCancelWorker has stored the FAIL status.
 */
package unnamed;

class AudioCancelUiUpdater implements Runnable {

    final AudioCancelWorker worker;

    AudioCancelUiUpdater(AudioCancelWorker audiocancelworker) {
        worker = audiocancelworker;
    }

    @Override
    public void run() {
        worker.listener.holder.adapter.activity.messageAdapter.notifyDataSetChanged();
    }
}
