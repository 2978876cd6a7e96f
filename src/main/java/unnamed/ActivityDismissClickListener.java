package unnamed;

import android.app.Dialog;
import android.view.View;

import tj.tcell.client.android.phone.common.ui.call.TwelveKeyDialer;

/**
 * onClick listener that shows dialog 4 on the dialer and dismisses this dialog
 */
class ActivityDismissClickListener implements View.OnClickListener {
	/**
	 * Owning dialog fragment
	 */
	final TwelveKeyDialerDialogFragment host;

	/**
	 * Dialog to dismiss on click
	 */
	final Dialog dialog;

	/**
	 * Creates a new listener instance
	 */
	ActivityDismissClickListener(final TwelveKeyDialerDialogFragment host, final Dialog dialog) {
		super();
		this.host = host;
		this.dialog = dialog;
	}

	@Override
	public void onClick(final View view) {
		// Dialog 4 is shown only while the dialer is not finishing. This dialog is dismissed in
		// both cases.
		if (!host.dialer.isFinishing()) {
			TwelveKeyDialer.showCodeDialog(host.dialer, 4);

		}
		dialog.dismiss();
	}
}
