package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.call.history.CallDetailActivity;

/**
 * Details of the themed call error dialog (2): copies the error detail to the clipboard.
 */
public class ErrorCopyListener implements View.OnClickListener {
	private final CallDetailActivity activity;
	private final String text;

	public ErrorCopyListener(CallDetailActivity activity, String text) {
		this.activity = activity;
		this.text = text;
	}

	@Override
	public void onClick(View view) {
		activity.removeDialog(2);
		Utils.copyToClipboard(activity, text, activity.getString(StringIds.fg));
	}
}
