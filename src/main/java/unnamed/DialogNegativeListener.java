package unnamed;

import android.content.DialogInterface;

import tj.tcell.client.android.phone.common.ui.call.history.CallDetailActivity;

/**
 * Cancel of the platform variant of the delete dialog (1) of the call details screen.
 */
public class DialogNegativeListener implements DialogInterface.OnClickListener {
	private final CallDetailActivity activity;

	public DialogNegativeListener(CallDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.removeDialog(1);
	}
}
