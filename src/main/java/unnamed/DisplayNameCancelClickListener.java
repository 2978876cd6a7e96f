package unnamed;

import android.app.Dialog;
import android.view.View;
import tj.tcell.client.android.phone.common.ui.userprofile.UserProfileActivity;

/**
 * Cancel of the display name editor (dialog 21): closes it, nothing is stored.
 */
public class DisplayNameCancelClickListener implements View.OnClickListener {
	final UserProfileActivity activity;
	final Dialog dialog;

	public DisplayNameCancelClickListener(UserProfileActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	public void onClick(View v) {
		dialog.dismiss();
	}
}
