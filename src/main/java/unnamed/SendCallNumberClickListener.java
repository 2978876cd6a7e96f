/*
 * Click handler that asks the in-call screen to send its call number message; it keeps no other
 * state.
 */
package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.call.InCallScreen;

public class SendCallNumberClickListener implements View.OnClickListener {
	final InCallScreen screen;

	public SendCallNumberClickListener(InCallScreen inCallScreen) {
		this.screen = inCallScreen;
	}

	@Override
	public void onClick(View v) {
		this.screen.sendCallNumberMessage();
	}
}
