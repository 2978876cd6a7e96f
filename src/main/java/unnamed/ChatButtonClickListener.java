/*
 * Click listener that ignores the clicked view and forwards each click to
 * ContactFragment2.openChat().
 */
package unnamed;

import android.view.View;

class ChatButtonClickListener implements View.OnClickListener {
	final ContactFragment2 screen;

	ChatButtonClickListener(ContactFragment2 activity) {
		this.screen = activity;
	}

	@Override
	public void onClick(View arg0) {
		screen.openChat();
	}
}
