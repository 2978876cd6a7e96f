/*
 * Click listener whose only action is dismissing the dialog it was built with; the clicked view is
 * ignored.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

class DismissDialogClick implements View.OnClickListener {
	final ContactFragment2 screen;
	final Dialog dialog;

	DismissDialogClick(ContactFragment2 screen, Dialog dialog) {
		this.screen = screen;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View arg0) {
    	dialog.dismiss();
	}
}
