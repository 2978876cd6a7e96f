/*
 * Click handler for the cancel button of the custom photo-source dialog: it only dismisses the
 * dialog it was given, and no photo source is started.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;
import tj.tcell.client.android.phone.common.ui.userprofile.UserProfileActivity;

/**
 * Cancel of the photo source choice (dialog 6): closes it.
 */
public class AvatarChoiceCancelClickListener implements View.OnClickListener {
	final UserProfileActivity activity;
	final Dialog dialog;

	public AvatarChoiceCancelClickListener(UserProfileActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	public void onClick(View v) {
		dialog.dismiss();
	}
}
