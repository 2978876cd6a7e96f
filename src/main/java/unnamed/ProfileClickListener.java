/*
 * Click listener that ignores the clicked view and forwards each click to
 * ContactFragment2.dialContact().
 */
package unnamed;

import android.view.View;

class ProfileClickListener implements View.OnClickListener {
	final ContactFragment2 screen;
	ProfileClickListener(ContactFragment2 activity) {
		this.screen = activity;
	}

	@Override
	public void onClick(View arg0) {
		screen.dialContact();
	}
}
