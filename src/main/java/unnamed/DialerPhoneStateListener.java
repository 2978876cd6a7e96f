/*
 * Phone state listener bound to a twelve-key dialer whose call-state callback is empty, so state
 * changes arrive and are ignored.
 */
package unnamed;

import android.telephony.PhoneStateListener;

import tj.tcell.client.android.phone.common.ui.call.TwelveKeyDialer;

public class DialerPhoneStateListener extends PhoneStateListener {
	final TwelveKeyDialer dialer;

	public DialerPhoneStateListener(TwelveKeyDialer dialer) {
		this.dialer = dialer;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
	}
}
