package unnamed;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

public class ChatLoader implements Runnable {
	final IMActivity activity;
	public ChatLoader(IMActivity a) {
		activity = a;
	}
	@Override
	public void run() {
		// Until history has loaded, this thread blocks on historyLock; the UI task is posted
		// either way.
		synchronized (ImHistoryStore.historyLock) {
			try {
				while (!ImHistoryStore.loading) {
					ImHistoryStore.historyLock.wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}


		activity.runOnUiThread(new ChatLoadUiTask(this));
	}

}
