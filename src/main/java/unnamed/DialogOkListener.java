package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.call.history.CallDetailActivity;

/**
 * OK of the themed call message dialog (3) of the call details screen.
 */
public class DialogOkListener implements View.OnClickListener {
	private final CallDetailActivity activity;

	public DialogOkListener(CallDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.removeDialog(3);
	}
}
