package unnamed;

import android.content.DialogInterface;

import tj.tcell.client.android.phone.common.ui.call.history.CallDetailActivity;

/**
 * Details of the platform variant of the call error dialog (2): copies the error detail to the clipboard.
 */
public class ErrorNeutralListener implements DialogInterface.OnClickListener {
	private final CallDetailActivity activity;
	private final String text;

	public ErrorNeutralListener(CallDetailActivity activity, String text) {
		this.activity = activity;
		this.text = text;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.removeDialog(2);
		Utils.copyToClipboard(activity, text, activity.getString(StringIds.fg));
	}
}
