/*
 * Dismisses the custom-layout sign-out question given at construction, so the ChangePassword
 * sign-out task does not start from this button. Its platform-dialog twin is
 * ConfirmNegativeListener.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;
import tj.tcell.client.android.phone.common.ui.userprofile.UserProfileActivity;

/**
 * "No" of the sign-out question (dialog 3): closes it.
 */
public class ConfirmNegativeClickListener implements View.OnClickListener {
	final UserProfileActivity activity;
	final Dialog dialog;

	public ConfirmNegativeClickListener(UserProfileActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	public void onClick(View v) {
		dialog.dismiss();
	}
}
