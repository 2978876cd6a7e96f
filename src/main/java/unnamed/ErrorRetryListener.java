package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.call.history.CallDetailActivity;

/**
 * OK of the themed call error dialog (2) of the call details screen.
 */
public class ErrorRetryListener implements View.OnClickListener {
	private final CallDetailActivity activity;

	public ErrorRetryListener(CallDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.removeDialog(2);
	}
}
