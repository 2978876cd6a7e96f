package unnamed;

import android.content.DialogInterface;

import tj.tcell.client.android.phone.common.ui.call.history.CallDetailActivity;

/**
 * OK of the platform variant of the call error dialog (2) of the call details screen.
 */
public class ErrorDismissListener implements DialogInterface.OnClickListener {
	private final CallDetailActivity activity;

	public ErrorDismissListener(CallDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.removeDialog(2);
	}
}
