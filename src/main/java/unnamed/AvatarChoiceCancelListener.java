package unnamed;

import android.content.DialogInterface;
import tj.tcell.client.android.phone.common.ui.userprofile.UserProfileActivity;

/**
 * Cancel of the photo source choice (dialog 6, platform dialog): closes it.
 */
public class AvatarChoiceCancelListener implements DialogInterface.OnClickListener {
	final UserProfileActivity activity;

	public AvatarChoiceCancelListener(UserProfileActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
