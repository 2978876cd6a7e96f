package unnamed;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import tj.tcell.client.android.phone.common.ui.userprofile.UserProfileActivity;

/**
 * "Set" of the display name editor (dialog 21): stores the name and closes the dialog.
 */
public class DisplayNameSaveClickListener implements View.OnClickListener {
	final UserProfileActivity activity;
	final Dialog dialog;
	final EditText nameText;

	public DisplayNameSaveClickListener(UserProfileActivity activity, Dialog dialog, EditText nameText) {
		this.activity = activity;
		this.dialog = dialog;
		this.nameText = nameText;
	}

	public void onClick(View v) {
		DisplayNameSaveListener.save(activity, nameText);
		dialog.dismiss();
	}
}
