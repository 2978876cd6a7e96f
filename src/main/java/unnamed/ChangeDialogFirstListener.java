package unnamed;

import android.app.Dialog;
import android.view.View;

import tj.tcell.client.android.phone.common.ui.accounts.LoginAccountActivity;

/**
 * Dialog 3 (a newer version is out): the confirm button closes the dialog and opens the store
 * listing.
 */
public class ChangeDialogFirstListener implements View.OnClickListener {
	final LoginAccountActivity activity;
	final Dialog dialog;

	public ChangeDialogFirstListener(LoginAccountActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		LoginAccountActivity.launchPlayStore(activity);
	}
}
