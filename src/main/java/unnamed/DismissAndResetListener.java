package unnamed;

import android.app.Dialog;
import android.view.View;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

/**
 * Click handler that dismisses its dialog and then calls the activity's saveHistory, so the dialog
 * is already closed when that call runs.
 */
public class DismissAndResetListener implements View.OnClickListener {

	final IMActivity activity;
	final Dialog dialog;

	public DismissAndResetListener(IMActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		activity.saveHistory();
	}
}
