/*
 * Click listener that ignores the clicked view and forwards each click to
 * ContactFragment2.startCall().
 */
package unnamed;

import android.view.View;

class AddContactClickListener implements View.OnClickListener {
	final ContactFragment2 screen;
	AddContactClickListener(ContactFragment2 activity) {
		this.screen = activity;
	}

	@Override
	public void onClick(View arg0) {
		screen.startCall();
	}
}
