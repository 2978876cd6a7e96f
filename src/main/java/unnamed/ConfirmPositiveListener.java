package unnamed;

import android.content.DialogInterface;
import tj.tcell.client.android.phone.common.ui.userprofile.UserProfileActivity;

/**
 * "Yes" of the sign-out question (dialog 3, platform dialog): closes it and signs out.
 */
public class ConfirmPositiveListener implements DialogInterface.OnClickListener {
	final UserProfileActivity activity;

	public ConfirmPositiveListener(UserProfileActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		new ChangePassword(activity, null).execute(new Void[0]);
	}
}
