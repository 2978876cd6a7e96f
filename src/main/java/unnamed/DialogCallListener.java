package unnamed;

import android.app.Dialog;
import android.view.View;

import tj.tcell.client.android.phone.common.ui.call.history.CallDetailActivity;

/**
 * OK of the themed delete dialog (1) of the call details screen: removes the call from the call
 * log and closes the screen.
 */
public class DialogCallListener implements View.OnClickListener {
	private final CallDetailActivity activity;
	private final Dialog dialog;

	public DialogCallListener(CallDetailActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		dialog.dismiss();
		DialogPositiveListener.deleteCall(activity);
	}
}
