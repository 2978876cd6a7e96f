/*
 * Click listener that ignores the clicked view and forwards each click to
 * ContactFragment2.startChat().
 */
package unnamed;

import android.view.View;

class CallButtonClickListener implements View.OnClickListener {
	final ContactFragment2 screen;
	CallButtonClickListener(ContactFragment2 activity) {
		this.screen = activity;
	}

	@Override
	public void onClick(View arg0) {
		screen.startChat();
	}
}
