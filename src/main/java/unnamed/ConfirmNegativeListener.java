package unnamed;

import android.content.DialogInterface;
import tj.tcell.client.android.phone.common.ui.userprofile.UserProfileActivity;

/**
 * "No" of the sign-out question (dialog 3, platform dialog): closes it.
 */
public class ConfirmNegativeListener implements DialogInterface.OnClickListener {
	final UserProfileActivity activity;

	public ConfirmNegativeListener(UserProfileActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
