package unnamed;

import android.app.Dialog;
import android.view.View;

import tj.tcell.client.android.phone.common.ui.call.history.CallDetailActivity;

/**
 * Cancel of the themed delete dialog (1) of the call details screen.
 */
public class DialogDismissListener implements View.OnClickListener {
	private final CallDetailActivity activity;
	private final Dialog dialog;

	public DialogDismissListener(CallDetailActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		dialog.dismiss();
		activity.removeDialog(1);
	}
}
