/*
 * Click listener that ignores the clicked view and forwards each click to
 * ContactFragment2.addContact().
 */
package unnamed;

import android.view.View;

class HistoryClickListener implements View.OnClickListener {
	final ContactFragment2 screen;
	HistoryClickListener(ContactFragment2 activity) {
		this.screen = activity;
	}

	@Override
	public void onClick(View arg0) {
		screen.addContact();
	}

}
