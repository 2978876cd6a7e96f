/*
 * Click handler for the cancel button of the custom photo-options dialog: it only dismisses the
 * dialog it was given, and the avatar is left unchanged.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;
import tj.tcell.client.android.phone.common.ui.userprofile.UserProfileActivity;

/**
 * Cancel of the photo options (dialog 8): closes it.
 */
public class AvatarDeleteCancelClickListener implements View.OnClickListener {
	final UserProfileActivity activity;
	final Dialog dialog;

	public AvatarDeleteCancelClickListener(UserProfileActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	public void onClick(View v) {
		dialog.dismiss();
	}
}
