package unnamed;

import android.app.Dialog;
import android.view.View;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

/**
 * Click handler that first calls IMActivity.clearPendingFlagsOf on the activity and only then
 * dismisses the given dialog.
 */
public class DismissAndRunListener implements View.OnClickListener {

	final IMActivity activity;
	final Dialog dialog;

	public DismissAndRunListener(IMActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		IMActivity.clearPendingFlagsOf(activity);
		dialog.dismiss();
	}
}
