package unnamed;

import android.app.Dialog;
import android.view.View;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

/**
 * View click handler that only dismisses the dialog it was built with, and onClick does not touch
 * the activity it holds.
 */
public class DismissListener implements View.OnClickListener {

	final IMActivity activity;
	final Dialog dialog;

	public DismissListener(IMActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
