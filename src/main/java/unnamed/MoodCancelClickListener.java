package unnamed;

import android.app.Dialog;
import android.view.View;
import tj.tcell.client.android.phone.common.ui.userprofile.UserProfileActivity;

/**
 * Cancel of the mood editor (dialog 7): closes it, nothing is stored.
 */
public class MoodCancelClickListener implements View.OnClickListener {
	final UserProfileActivity activity;
	final Dialog dialog;

	public MoodCancelClickListener(UserProfileActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	public void onClick(View v) {
		dialog.dismiss();
	}
}
