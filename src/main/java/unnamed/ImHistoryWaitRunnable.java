package unnamed;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

public class ImHistoryWaitRunnable implements Runnable {

    final IMActivity activity;
    final String chatId;

    public ImHistoryWaitRunnable(IMActivity activity, String chatId) {
        super();
        this.activity = activity;
        this.chatId = chatId;
    }

    /**
     * While ImHistoryStore.loading is false, this blocks on historyLock until another thread
     * sets it and notifies, so it must not run on the UI thread. An interrupt is logged and the load
     * continues.
     */
    @Override
    public void run() {
        synchronized (ImHistoryStore.historyLock) {
            try {
                while (!ImHistoryStore.loading) {
                    ImHistoryStore.historyLock.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        activity.runOnUiThread(new ImHistoryLoadRunnable(this));
    }

}
