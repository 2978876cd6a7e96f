/*
 * Click listener that ignores the clicked view and forwards each click to
 * ContactFragment2.openProfilePicture().
 */
package unnamed;

import android.view.View;

class PhotoClickListener implements View.OnClickListener {
	final ContactFragment2 screen;
	
	PhotoClickListener(ContactFragment2 activity) {
		this.screen = activity;
	}

	@Override
	public void onClick(View arg0) {
		screen.openProfilePicture();
	}
}
