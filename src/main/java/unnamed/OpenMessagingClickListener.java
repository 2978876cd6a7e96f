/*
 * Click handler that asks the in-call screen to open messaging; it keeps no state besides the
 * screen.
 */
package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.call.InCallScreen;

public class OpenMessagingClickListener implements View.OnClickListener {
	final InCallScreen screen;

	public OpenMessagingClickListener(InCallScreen inCallScreen) {
		this.screen = inCallScreen;
	}

	@Override
	public void onClick(View v) {
		this.screen.openMessaging();
	}
}
