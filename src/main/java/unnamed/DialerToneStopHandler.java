/*
 * On message code 1, stops the dialer's current tone, checking for and using its tone generator
 * while holding the dialer's tone lock; other codes are ignored.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import tj.tcell.client.android.phone.common.ui.call.TwelveKeyDialer;

public class DialerToneStopHandler extends Handler {
	final TwelveKeyDialer dialer;

	public DialerToneStopHandler(TwelveKeyDialer dialer) {
		this.dialer = dialer;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			synchronized (TwelveKeyDialer.getToneLock(dialer)) {
				if (TwelveKeyDialer.getToneGenerator(dialer) != null) {
					TwelveKeyDialer.getToneGenerator(dialer).stopTone();
				}
			}
			break;
		}
	}
}
