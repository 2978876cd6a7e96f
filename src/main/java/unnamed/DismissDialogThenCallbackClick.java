/*
 * Click listener that dismisses its dialog first and then calls ContactFragment2.startLookup(), so
 * the dialog is gone before startLookup runs.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

class DismissDialogThenCallbackClick implements
		android.view.View.OnClickListener {
	final ContactFragment2 screen;
	final Dialog dialog;

	DismissDialogThenCallbackClick(ContactFragment2 activity, Dialog dialog) {
		this.screen = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View arg0) {
    	dialog.dismiss();
    	screen.startLookup();
	}
}
