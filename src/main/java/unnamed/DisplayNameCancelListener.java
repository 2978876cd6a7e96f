package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;
import tj.tcell.client.android.phone.common.ui.userprofile.UserProfileActivity;

/**
 * Cancel of the display name editor (dialog 21, platform dialog): hides the keyboard and closes
 * it.
 */
public class DisplayNameCancelListener implements DialogInterface.OnClickListener {
	final UserProfileActivity activity;
	final EditText nameText;

	public DisplayNameCancelListener(UserProfileActivity activity, EditText nameText) {
		this.activity = activity;
		this.nameText = nameText;
	}

	public void onClick(DialogInterface dialog, int which) {
		UserProfileActivity.hideKeyboardFor(activity, nameText.getWindowToken());
		dialog.dismiss();
	}
}
