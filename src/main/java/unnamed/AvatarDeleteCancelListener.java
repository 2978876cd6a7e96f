package unnamed;

import android.content.DialogInterface;
import tj.tcell.client.android.phone.common.ui.userprofile.UserProfileActivity;

/**
 * Cancel of the photo options (dialog 8, platform dialog): closes it.
 */
public class AvatarDeleteCancelListener implements DialogInterface.OnClickListener {
	final UserProfileActivity activity;

	public AvatarDeleteCancelListener(UserProfileActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
