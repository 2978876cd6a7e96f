/*
 * When the delayed message 1 from startTone arrives, stops DtmfController's current tone under the
 * controller's tone lock, skipping a released generator.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

class ToneStopHandler extends Handler {
	final DtmfController controller;

	ToneStopHandler(DtmfController controller) {
		this.controller = controller;
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		default:
			break;
		case 1:
			synchronized (controller.toneLock) {
				if (controller.toneGenerator != null)
					controller.toneGenerator.stopTone();
			}
		}
	}
}
