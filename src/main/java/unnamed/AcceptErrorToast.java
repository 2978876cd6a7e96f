/*
 * Posted to the UI thread by CallAcceptThread when answering fails, it shows a short toast using
 * the application context of that thread's screen.
 */
package unnamed;

import android.widget.Toast;

class AcceptErrorToast implements Runnable {
	final CallAcceptThread thread;

	AcceptErrorToast(CallAcceptThread acceptThread) {
		thread = acceptThread;
	}

	@Override
	public void run() {
		try {
			Toast.makeText(thread.screen.getApplicationContext(),
					"Error occured during call accept.", Toast.LENGTH_SHORT)
					.show();
		} catch (RuntimeException e) {
			// A runtime failure while building or showing the toast is only logged, so the UI
			// thread keeps running.
			e.printStackTrace();
		}
	}
}
