package unnamed;

import android.content.DialogInterface;
import tj.tcell.client.android.phone.common.ui.userprofile.UserProfileActivity;

/**
 * Cancel of the language choice (dialog 22, platform dialog): closes it.
 */
public class LanguageCancelListener implements DialogInterface.OnClickListener {
	final UserProfileActivity activity;

	public LanguageCancelListener(UserProfileActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
