package unnamed;

import android.content.DialogInterface;
import tj.tcell.client.android.phone.common.ui.userprofile.UserProfileActivity;

/**
 * Cancel of the option list (dialog 9, platform dialog): closes it.
 */
public class OptionsCancelListener implements DialogInterface.OnClickListener {
	final UserProfileActivity activity;

	public OptionsCancelListener(UserProfileActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
