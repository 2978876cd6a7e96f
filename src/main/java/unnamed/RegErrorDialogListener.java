package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.accounts.LoginAccountActivity;

/**
 * Dialog 5 (registration error): the dismiss button removes the dialog, so the next error builds it
 * with its own text.
 */
public class RegErrorDialogListener implements View.OnClickListener {
	final LoginAccountActivity activity;
	final CallErrorInfo errorInfo;

	public RegErrorDialogListener(LoginAccountActivity activity, CallErrorInfo errorInfo) {
		this.activity = activity;
		this.errorInfo = errorInfo;
	}

	@Override
	public void onClick(View v) {
		activity.removeDialog(5);
	}
}
