package unnamed;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

public class ChatLoader implements Runnable {
	final IMActivity activity;
	public ChatLoader(IMActivity a) {
		activity = a;
	}
	@Override
	public void run() {
		// When not loading, this thread blocks until historyLock is notified; the UI task is
		// posted either way.
		if (!ImHistoryStore.loading) {
			synchronized (ImHistoryStore.historyLock) {
	            try {
					ImHistoryStore.historyLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
	        }			
		}


		activity.runOnUiThread(new ChatLoadUiTask(this));
	}

}
