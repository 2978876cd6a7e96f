/*
 * Click handler that asks the in-call screen to move itself to the background; it keeps no other
 * state.
 */
package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.call.InCallScreen;

public class MoveToBackgroundClickListener implements View.OnClickListener {
	final InCallScreen screen;

	public MoveToBackgroundClickListener(InCallScreen inCallScreen) {
		this.screen = inCallScreen;
	}

	@Override
	public void onClick(View v) {
		this.screen.moveToBackground();
	}
}
