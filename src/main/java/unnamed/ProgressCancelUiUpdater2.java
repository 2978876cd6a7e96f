/*
 * Runs on the UI thread once ProgressCancelWorker2 has saved the cancelled download, redrawing the
 * chat list to show FAIL.
 */
package unnamed;

class ProgressCancelUiUpdater2 implements Runnable {

    final ProgressCancelWorker2 worker;

    ProgressCancelUiUpdater2(ProgressCancelWorker2 progresscancelworker2) {
        worker = progresscancelworker2;
    }

    @Override
    public void run() {
        worker.listener.holder.adapter.activity.messageAdapter.notifyDataSetChanged();
    }
}
