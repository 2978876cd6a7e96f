/*
 * Click handler that asks the in-call screen to redial; the screen is its only state.
 */
package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.call.InCallScreen;

public class RedialClickListener implements View.OnClickListener {
	final InCallScreen screen;

	public RedialClickListener(InCallScreen inCallScreen) {
		this.screen = inCallScreen;
	}

	@Override
	public void onClick(View v) {
		this.screen.redialCall();
	}
}
