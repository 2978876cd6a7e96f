/*
 * Runs on the UI thread after ProgressCancelWorker stores FAIL, redrawing the chat list so the row
 * shows the new state.
 */
package unnamed;

class ProgressCancelUiUpdater implements Runnable {

    final ProgressCancelWorker worker;

    ProgressCancelUiUpdater(ProgressCancelWorker progresscancelworker) {
        worker = progresscancelworker;
    }

    @Override
    public void run() {
        worker.listener.holder.adapter.activity.messageAdapter.notifyDataSetChanged();
    }
}
