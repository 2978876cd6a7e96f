/*
 * Button click handler that dismisses its dialog, then starts a ChangePassword task for the
 * activity with a null second argument.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;
import tj.tcell.client.android.phone.common.ui.userprofile.UserProfileActivity;

/**
 * "Yes" of the sign-out question (dialog 3): closes it and signs out.
 */
public class ConfirmPositiveClickListener implements View.OnClickListener {
	final UserProfileActivity activity;
	final Dialog dialog;

	public ConfirmPositiveClickListener(UserProfileActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	public void onClick(View v) {
		dialog.dismiss();
		// The empty Void array means the task gets no parameters.
		new ChangePassword(activity, null).execute(new Void[0]);
	}
}
